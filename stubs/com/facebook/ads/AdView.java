// Stand-in for an Audience Network banner: a plain coloured placeholder view that loads from
// AdNetworkStandIn. A click comes from a test's own call.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class AdView extends View implements Ad {
    private final String placementId;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setBackgroundColor(Color.rgb(250, 200, 40));
        setMinimumHeight(adSize.getHeight());
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd() {
        Log.i(AdNetworkStandIn.TAG, "load banner " + placementId);
        AdNetworkStandIn.answerLoad(this, listener);
    }

    /** The user taps the banner. */
    public void click() {
        Log.i(AdNetworkStandIn.TAG, "click banner " + placementId);
        listener.onAdClicked(this);
    }

    public void destroy() {
        Log.i(AdNetworkStandIn.TAG, "destroy banner " + placementId);
    }
}
