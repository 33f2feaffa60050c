/*
 * Handles the lifecycle of the interstitial ad stored in RSFacebookManager and logs each event
 * under the facebook tag. A loaded ad is shown at once, before the loaded callback runs. Dismissal
 * destroys the stored ad and then reports it. Errors and clicks are forwarded as callbacks, while
 * display is only logged.
 */
package com.bradaza.cywjavalib;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

class InterstitialAdCallback implements InterstitialAdListener {
    final ShowInterstitialAdRunnable runnable;

    InterstitialAdCallback(ShowInterstitialAdRunnable showInterstitialAdRunnable) {
        runnable = showInterstitialAdRunnable;
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Log.d("facebook", "onError"+error.getErrorCode());
        RSFacebookManager.InterstitialAdFailedCallBack();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d("facebook", "onAdLoaded");
        RSFacebookManager.getInterstitialAd().show();
        RSFacebookManager.InterstitialAdLoadedCallBack();
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.d("facebook", "onAdClicked");
        RSFacebookManager.InterstitialAdClickedCallBack();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        Log.d("facebook", "onInterstitialDisplayed");
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        Log.d("facebook", "onInterstitialDismissed");
        // The dismissed callback still runs when no ad is stored.
        if(RSFacebookManager.getInterstitialAd() != null) {
            RSFacebookManager.getInterstitialAd().destroy();
        }
        RSFacebookManager.InterstitialAdDismissedCallBack();
    }
}
