// Stand-in for the Flurry analytics SDK: a session that starts and ends, and each event it would
// send written to the log under "FlurryStandIn". Events outside a session are dropped.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FlurryAgent {
    static final String TAG = "FlurryStandIn";
    private static String apiKey;
    private static String versionName;
    private static boolean sessionStarted = false;

    public static void setVersionName(String version) {
        versionName = version;
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void onStartSession(Context context) {
        if (apiKey == null) {
            Log.w(TAG, "session not started: init was not called");
            return;
        }
        sessionStarted = true;
        Log.i(TAG, "start session " + apiKey + " version " + versionName);
    }

    public static void onEndSession(Context context) {
        if (sessionStarted) {
            sessionStarted = false;
            Log.i(TAG, "end session " + apiKey);
        }
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "user " + userId);
    }

    public static void setLogEnabled(boolean enabled) {
        Log.d(TAG, "logging " + (enabled ? "on" : "off"));
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        if (!sessionStarted) {
            return;
        }
        Log.i(TAG, "event " + eventName + " " + new TreeMap<String, String>(parameters));
    }
}
