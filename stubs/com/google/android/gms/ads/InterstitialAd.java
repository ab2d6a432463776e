package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' interstitial. The ad service is not rebuilt here: an
 * interstitial never loads, so there is never one to show.
 */
public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public boolean isLoaded() {
        // Fixed false; the real one is true once loaded.
        return false;
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void show() {
    }
}
