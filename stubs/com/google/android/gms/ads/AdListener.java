// Stand-in for the ad service's listener: callers override c(), called when an ad is closed.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when the ad has been closed. */
    public void c() {
    }
}
