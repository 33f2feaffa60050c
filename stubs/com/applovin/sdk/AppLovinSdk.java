// Stand-in for the AppLovin SDK: initialisation is logged under "AppLovinStandIn".
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private static boolean initialized = false;

    public static void initializeSdk(Context context) {
        initialized = true;
        Log.i("AppLovinStandIn", "initialize " + context.getPackageName());
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
