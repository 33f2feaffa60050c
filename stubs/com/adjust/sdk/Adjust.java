// Stand-in for the Adjust SDK: a session that runs between onResume and onPause, and each
// revenue or event it would send written to the log under "AdjustStandIn".
package com.adjust.sdk;

import android.app.Activity;
import android.util.Log;

public class Adjust {
    static final String TAG = "AdjustStandIn";
    private static boolean sessionRunning = false;

    public static void onResume(Activity activity) {
        sessionRunning = true;
        Log.i(TAG, "session resumed " + activity.getPackageName());
    }

    public static void onPause() {
        sessionRunning = false;
        Log.i(TAG, "session paused");
    }

    public static void trackRevenue(double amountInCents) {
        send("revenue " + amountInCents);
    }

    public static void trackRevenue(double amountInCents, String eventToken) {
        send("revenue " + amountInCents + " event " + eventToken);
    }

    public static void trackEvent(String eventToken) {
        send("event " + eventToken);
    }

    private static void send(String what) {
        if (sessionRunning) {
            Log.i(TAG, what);
        } else {
            Log.w(TAG, "dropped " + what + ": no session");
        }
    }
}
