// Stand-in for the ad service's listener: callers override onAdClosed(), called when an ad closes.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when the ad has been closed. */
    public void onAdClosed() {
    }
}
