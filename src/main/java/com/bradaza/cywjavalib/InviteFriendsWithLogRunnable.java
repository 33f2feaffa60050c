/*
 * Shows a requests dialog with the stored message and recipients on the active session, as the
 * plain invite path does. Completion goes to InviteFriendsWithLogDialogListener, which also logs
 * the result before reporting.
 */
package com.bradaza.cywjavalib;

import android.os.Bundle;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

class InviteFriendsWithLogRunnable implements Runnable {
    private final String text;
    private final String invitedFriends;

    InviteFriendsWithLogRunnable(String text, String invitedFriends) {
        this.text = text;
        this.invitedFriends = invitedFriends;
    }

    @Override
    public void run()
    {
        final Bundle postParameter = new Bundle();
        postParameter.putString("message", this.text);
        postParameter.putString("to", this.invitedFriends);
        postParameter.putString("frictionless", "1");

        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(CYWUtil.GetInstance().GetContext(), Session.getActiveSession(), postParameter))
                .setOnCompleteListener(new InviteFriendsWithLogDialogListener(this)).build();
        // show returns at once, and the listener is called later when the dialog closes.
        requestsDialog.show();
    }
}
