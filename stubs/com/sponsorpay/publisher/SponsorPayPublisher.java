package com.sponsorpay.publisher;

import android.app.Activity;

import com.sponsorpay.publisher.interstitial.SPInterstitialRequestListener;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

/**
 * Stand-in for the SponsorPay SDK's publisher. The ad service is not rebuilt here: every request
 * answers that no offer is available.
 */
public final class SponsorPayPublisher {

    public static void displayNotificationForSuccessfullCoinRequest(boolean shouldDisplay) {
    }

    public static void getIntentForMBEActivity(Activity activity, SPBrandEngageRequestListener listener) {
        // Answers within this call; the real SDK answers after asking its server.
        listener.onSPBrandEngageOffersNotAvailable();
    }

    public static void getIntentForInterstitialActivity(Activity activity, SPInterstitialRequestListener listener) {
        listener.onSPInterstitialAdNotAvailable();
    }
}
