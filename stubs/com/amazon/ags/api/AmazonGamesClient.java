// Stand-in for the Amazon GameCircle client: initialize reports the service ready with a
// client; release and shutdown are written to the log under "GameCircleStandIn".
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.EnumSet;

public class AmazonGamesClient {
    static final String TAG = "GameCircleStandIn";
    private static AmazonGamesClient client;

    private AmazonGamesClient() {
    }

    public static void initialize(Activity activity, final AmazonGamesCallback callback,
            EnumSet<AmazonGamesFeature> features) {
        Log.i(TAG, "initialize " + features);
        client = new AmazonGamesClient();
        final AmazonGamesClient ready = client;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onServiceReady(ready);
            }
        });
    }

    public static void release() {
        Log.i(TAG, "release " + (client != null));
    }

    public static void shutdown() {
        Log.i(TAG, "shutdown " + (client != null));
        client = null;
    }
}
