/*
 * Reports completion of the invite requests dialog with an empty string whatever the dialog
 * returned; neither the values bundle nor any error is inspected.
 */
package com.bradaza.cywjavalib;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;

class InviteFriendsDialogListener implements WebDialog.OnCompleteListener {
    final InviteFriendsRunnable runnable;

    InviteFriendsDialogListener(InviteFriendsRunnable inviteFriendsRunnable) {
        runnable = inviteFriendsRunnable;
    }

    @Override
    public void onComplete(Bundle values, FacebookException error) {
        RSFacebookManager.InvitedCallBack("");
    }
}
