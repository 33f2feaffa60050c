// Stand-in for Google Cloud Messaging: register makes a registration id for this app and its
// senders, off the main thread only.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        String id = "gcm:" + context.getPackageName() + ":" + String.join(",", senderIds) + ":" + UUID.randomUUID();
        Log.i("GcmStandIn", "register " + Arrays.toString(senderIds) + " -> " + id);
        return id;
    }
}
