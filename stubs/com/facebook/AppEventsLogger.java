// Stand-in for Facebook app events: each event it would send is written to the log under
// "FacebookEventsStandIn".
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes each event and app activation to the log instead of sending it to Facebook, with
 * parameters printed sorted by key.
 */
public class AppEventsLogger {
    static final String TAG = "FacebookEventsStandIn";
    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public static void activateApp(Context context, String applicationId) {
        Log.i(TAG, "activateApp " + applicationId + " version " + Settings.getAppVersion());
    }

    private static Map<String, String> asMap(Bundle parameters) {
        Map<String, String> map = new TreeMap<String, String>();
        for (String key : parameters.keySet()) {
            map.put(key, String.valueOf(parameters.get(key)));
        }
        return map;
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.i(TAG, packageName + " purchase " + purchaseAmount + " " + currency.getCurrencyCode() + " " + asMap(parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, packageName + " event " + eventName + " " + valueToSum + " " + asMap(parameters));
    }
}
