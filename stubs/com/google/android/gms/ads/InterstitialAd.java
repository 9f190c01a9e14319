// Stand-in for the ad service's full-screen ad: shows no ads, reports each "shown" ad as closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Ignored: no ad unit is ever contacted. */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        // Marks an ad ready at once, where the SDK loads over the network and can fail to load.
        loaded = true;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Whether an ad is ready: true after loadAd until it is shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows nothing and reports the ad closed at once. */
    public void show() {
        if (!loaded) {
            return;
        }
        // Cleared before the callback, since listeners call loadAd again from onAdClosed().
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
