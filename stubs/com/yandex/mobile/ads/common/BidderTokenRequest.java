// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): the format (and banner size)
// that a bidder token is for.
package com.yandex.mobile.ads.common;

import com.yandex.mobile.ads.banner.BannerAdSize;

public final class BidderTokenRequest {
    private final String adType;

    private BidderTokenRequest(String adType) {
        this.adType = adType;
    }

    public static BidderTokenRequest banner(BannerAdSize size) {
        return new BidderTokenRequest("banner-" + size.getWidth() + "x" + size.getHeight());
    }

    public static BidderTokenRequest interstitial() {
        return new BidderTokenRequest("interstitial");
    }

    public static BidderTokenRequest rewarded() {
        return new BidderTokenRequest("rewarded");
    }

    public static BidderTokenRequest appOpenAd() {
        return new BidderTokenRequest("appopenad");
    }

    public static BidderTokenRequest nativeAd() {
        return new BidderTokenRequest("native");
    }

    /** The ad type, with the banner's size in dp: "banner-320x50", "interstitial", ... */
    String getAdType() {
        return adType;
    }
}
