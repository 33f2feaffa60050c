/*
 * Relays banner ad events to static callbacks on RSFacebookManager. A successful load first marks
 * the banner as loaded, so that flag is already set when the loaded callback runs.
 */
package com.bradaza.cywjavalib;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

class BannerAdListener implements AdListener {
    final CreateBannerAdRunnable runnable;

    BannerAdListener(CreateBannerAdRunnable createBannerAdRunnable) {
        runnable = createBannerAdRunnable;
    }
    @Override
    public void onError(Ad ad, AdError error) {
        RSFacebookManager.BannerAdFailedCallBack();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        RSFacebookManager.setBannerAdLoaded(true);
        RSFacebookManager.BannerAdLoadedCallBack();
    }

    @Override
    public void onAdClicked(Ad ad) {
        RSFacebookManager.BannerAdClickedCallBack();
    }
}
