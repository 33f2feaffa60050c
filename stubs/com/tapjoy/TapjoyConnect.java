// Stand-in for the Tapjoy SDK: connect, pause, resume, shutdown event and the points balance,
// each written to the log under "TapjoyStandIn". The balance is 0 until a test sets it.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TapjoyConnect {
    static final String TAG = "TapjoyStandIn";
    private static TapjoyConnect instance;
    private static int points = 0;

    private final String appId;

    private TapjoyConnect(String appId) {
        this.appId = appId;
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        instance = new TapjoyConnect(appId);
        Log.i(TAG, "connect " + appId);
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    /** Sets the user's points balance, as the Tapjoy server would hold it. */
    public static void setPointsBalance(int balance) {
        points = balance;
    }

    public void appPause() {
        Log.i(TAG, "pause " + appId);
    }

    public void appResume() {
        Log.i(TAG, "resume " + appId);
    }

    public void sendShutDownEvent() {
        Log.i(TAG, "shutdown " + appId);
    }

    public void getTapPoints(final TapjoyNotifier notifier) {
        Log.i(TAG, "get points " + appId);
        final int balance = points;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                notifier.getUpdatePoints("points", balance);
            }
        });
    }
}
