package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad listener; the app overrides the calls it cares about.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
