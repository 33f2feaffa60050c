// Stand-in for an Audience Network interstitial: loads from AdNetworkStandIn and shows a plain
// placeholder dialog. Click and dismiss come from a test's own call.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private Dialog dialog;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        listener = adListener;
    }

    public void loadAd() {
        Log.i(AdNetworkStandIn.TAG, "load interstitial " + placementId);
        AdNetworkStandIn.answerLoad(this, listener);
    }

    public void loadAdFromBid(String bidPayload) {
        Log.i(AdNetworkStandIn.TAG, "load interstitial " + placementId + " bid " + bidPayload);
        AdNetworkStandIn.answerLoad(this, listener);
    }

    /**
     * Always shows the placeholder and returns true, even before a load or after a no-fill error,
     * whereas Audience Network's show returns false when no ad is loaded.
     */
    public boolean show() {
        TextView placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.rgb(250, 200, 40));
        dialog = new Dialog(context);
        dialog.setContentView(placeholder);
        dialog.show();
        Log.i(AdNetworkStandIn.TAG, "show interstitial " + placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onInterstitialDisplayed(InterstitialAd.this);
            }
        });
        return true;
    }

    /** The user taps the interstitial. */
    public void click() {
        listener.onAdClicked(this);
    }

    /** The user closes the interstitial. */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        listener.onInterstitialDismissed(this);
    }

    public void destroy() {
        Log.i(AdNetworkStandIn.TAG, "destroy interstitial " + placementId);
    }
}
