/*
 * Forwards a revenue amount in cents directly to Adjust.trackRevenue.
 */
package com.calnolin.firenice;

import com.adjust.sdk.Adjust;

public class AdjustManager {




    public static void TrackRevenue(float cents) {
        Adjust.trackRevenue(cents);
    }
}
