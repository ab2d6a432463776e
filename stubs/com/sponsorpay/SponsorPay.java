package com.sponsorpay;

import android.app.Activity;

/**
 * Stand-in for the SponsorPay SDK's entry point. The ad service is not rebuilt here: starting it
 * does nothing, and its publisher never has an offer.
 */
public final class SponsorPay {

    public static void start(String appId, String userId, String securityToken, Activity activity) {
    }
}
