// Stand-in for Amazon Device Messaging. startRegister makes a registration id, keeps it for
// getRegistrationId and delivers it as ADM does: a REGISTRATION broadcast to the app's
// ADMMessageReceiver, which starts the app's ADMMessageHandlerBase service.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class ADM {
    static final String TAG = "ADMStandIn";
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_ERROR = "error";

    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    public boolean isSupported() {
        return true;
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
    }

    public String getRegistrationId() {
        return store().getString(EXTRA_REGISTRATION_ID, null);
    }

    public void startRegister() {
        String id = "amzn1.adm-registration." + UUID.randomUUID();
        store().edit().putString(EXTRA_REGISTRATION_ID, id).commit();
        Log.i(TAG, "registered " + id);
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        context.sendBroadcast(intent);
    }
}
