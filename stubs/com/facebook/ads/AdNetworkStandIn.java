// Stand-in control for Audience Network: whether the network has ads to fill a request. A test
// turns fill off; loads then report a no-fill error.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdNetworkStandIn {
    static final String TAG = "FacebookAdsStandIn";
    private static boolean fill = true;

    private AdNetworkStandIn() {
    }

    public static void setFill(boolean hasFill) {
        fill = hasFill;
    }

    /** Answers a load later on the main looper: loaded, or the no-fill error. */
    static void answerLoad(final Ad ad, final AdListener listener) {
        final boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener == null) {
                    return;
                }
                if (filled) {
                    listener.onAdLoaded(ad);
                } else {
                    listener.onError(ad, new AdError(AdError.NO_FILL_ERROR_CODE));
                }
            }
        });
    }
}
