package com.sponsorpay.publisher.interstitial;

import android.content.Intent;

/**
 * Stand-in for the SponsorPay SDK's interstitial listener.
 */
public interface SPInterstitialRequestListener {

    void onSPInterstitialAdAvailable(Intent intent);

    void onSPInterstitialAdNotAvailable();

    void onSPInterstitialAdError(String message);
}
