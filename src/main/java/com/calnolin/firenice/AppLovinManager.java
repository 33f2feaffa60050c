/*
 * InitAppLovin starts the AppLovin SDK with the context held by CYWUtil. DisplayInterstitial shows
 * an interstitial over that same context cast to FireAndIce, and both methods log a debug line.
 */
package com.calnolin.firenice;

import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.bradaza.cywjavalib.CYWUtil;

public class AppLovinManager {

    public static void InitAppLovin() {
        AppLovinSdk.initializeSdk(CYWUtil.GetInstance().GetContext());
        Log.d("applovin", "applovin init");
    }

    public static void DisplayInterstitial() {
        AppLovinInterstitialAd.show((FireAndIce) CYWUtil.GetInstance().GetContext());
        Log.d("applovin", "applovin DisplayInterstitial");
    }
}
