/*
 * Builds a banner ad view for the stored placement and starts loading it, keeping the layout
 * params and view in static fields of RSFacebookManager. The shared context is cast to Activity,
 * so it must be one. A BannerAdListener attached before loading reports the outcome.
 */
package com.bradaza.cywjavalib;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

class CreateBannerAdRunnable implements Runnable {
    private final String placementId;

    CreateBannerAdRunnable(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void run() {
        Display mDisplay = ((Activity)CYWUtil.GetInstance().GetContext()).getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        // Display.getSize exists from API 13, so older versions fall back to the separate width
        // and height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            mDisplay.getSize(outSize);
        }
        else
        {
            outSize.x = mDisplay.getWidth();
            outSize.y = mDisplay.getHeight();
        }
        int width = outSize.x;
        // Only the width is used, so the layout spans the display, for example 1080 by 74 on a
        // 1080-pixel-wide screen.
        RSFacebookManager.setBannerLayoutParams(new RelativeLayout.LayoutParams(width, 74));

        RSFacebookManager.setBannerAdView(new AdView(CYWUtil.GetInstance().GetContext(),placementId, AdSize.BANNER_HEIGHT_50));
        RSFacebookManager.getBannerAdView().setAdListener(new BannerAdListener(this));
        RSFacebookManager.getBannerAdView().loadAd();
    }
}
