// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): AdRequest, what one load
// asks for; it keeps what it was given, but for the preferred theme, which the stand-in ignores.
package com.yandex.mobile.ads.common;

public final class AdRequest {
    private final String adUnitId;
    private final String biddingData;
    private final AdTargeting targeting;

    private AdRequest(Builder builder) {
        adUnitId = builder.adUnitId;
        biddingData = builder.biddingData;
        targeting = builder.targeting;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** The bid response of an auction the ad was won in; null for a load without a bid. */
    public String getBiddingData() {
        return biddingData;
    }

    public AdTargeting getTargeting() {
        return targeting;
    }

    public static final class Builder {
        private final String adUnitId;
        private String biddingData;
        private AdTargeting targeting;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder setBiddingData(String biddingData) {
            this.biddingData = biddingData;
            return this;
        }

        public Builder setPreferredTheme(AdTheme theme) {
            return this;
        }

        public Builder setTargeting(AdTargeting targeting) {
            this.targeting = targeting;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
