/*
 * When RSFacebookManager allows interstitials, creates a new interstitial for the stored placement
 * and replaces the stored ad. It attaches an InterstitialAdCallback, which shows the ad once
 * loaded, and starts loading. Otherwise nothing happens and no callback fires.
 */
package com.bradaza.cywjavalib;

import android.util.Log;

import com.facebook.ads.InterstitialAd;

class ShowInterstitialAdRunnable implements Runnable {

    @Override
    public void run() {
        if (RSFacebookManager.isInterstitialAllowed())
        {
            Log.d("facebook", "ShowFBInterstitial : "+ RSFacebookManager.getInterstitialPlacementId());
            RSFacebookManager.setInterstitialAd(new InterstitialAd(CYWUtil.GetInstance().GetContext(),RSFacebookManager.getInterstitialPlacementId()));
            RSFacebookManager.getInterstitialAd().setAdListener(new InterstitialAdCallback(this));
            RSFacebookManager.getInterstitialAd().loadAd();
            Log.d("facebook", "loadAd");
        }
    }
}
