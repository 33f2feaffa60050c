// Stand-in for AppLovin interstitials: a plain placeholder dialog, or a log line before init.
package com.applovin.adview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;

import com.applovin.sdk.AppLovinSdk;

/**
 * Shows a local dialog reading "Ad" in place of an ad from the network, and shows nothing before
 * initializeSdk.
 */
public class AppLovinInterstitialAd {

    public static void show(Activity activity) {
        if (!AppLovinSdk.isInitialized()) {
            Log.i("AppLovinStandIn", "no interstitial: SDK not initialized");
            return;
        }
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(40, 90, 160));
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(placeholder);
        dialog.show();
        Log.i("AppLovinStandIn", "interstitial shown");
    }
}
