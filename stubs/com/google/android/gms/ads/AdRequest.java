package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request; it carries nothing, as no ad is ever served.
 */
public final class AdRequest {

    /**
     * The failure every load ends with: there is no ad to show.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
