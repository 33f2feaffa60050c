/*
 * Logs the dialog outcome at verbose level, then reports completion with an empty string. This
 * happens on every completion, so a successful send gives the same callback, and the log line
 * reads the same with a null error.
 */
package com.bradaza.cywjavalib;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;

class InviteFriendsWithLogDialogListener implements WebDialog.OnCompleteListener {
    final InviteFriendsWithLogRunnable runnable;

    InviteFriendsWithLogDialogListener(InviteFriendsWithLogRunnable inviteFriendsWithLogRunnable) {
        runnable = inviteFriendsWithLogRunnable;
    }

    @Override
    public void onComplete(Bundle values, FacebookException error) {
            Log.v("fb", "error in request" + error);
            RSFacebookManager.InvitedCallBack("");
    } //end of the function.

}//end of WebDialog.OnCompleteListener
