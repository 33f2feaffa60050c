// Stand-in for ADM's handler service: its intent handling calls onRegistered,
// onRegistrationError or onMessage, as the intent says.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

    protected ADMMessageHandlerBase(String className) {
        super(className);
    }

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    protected abstract void onRegistrationError(String errorId);

    protected abstract void onMessage(Intent intent);

    @Override
    protected final void onHandleIntent(Intent intent) {
        // Unlike ADM, which calls onUnregistered after unregistering, this stub never calls it.
        if (ADM.ACTION_REGISTRATION.equals(intent.getAction())) {
            String error = intent.getStringExtra(ADM.EXTRA_ERROR);
            if (error != null) {
                onRegistrationError(error);
            } else {
                onRegistered(intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID));
            }
        } else if (ADM.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(intent);
        }
    }
}
