package com.sponsorpay.mediation;

/**
 * Stand-in for the SponsorPay SDK's mediation settings; there are no adapters to configure.
 */
public final class SPMediationConfigurationFiles {

    public static void setAdaptersInfoLocation(String location) {
    }
}
