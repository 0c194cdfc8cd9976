// Stand-in for the AppLovin MAX SDK (not on any registry): MaxAd, an ad that a MAX ad unit loaded.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdkUtils;

public interface MaxAd {
    String getAdUnitId();

    MaxAdFormat getFormat();

    /** The ad's size in dp (banners). */
    AppLovinSdkUtils.Size getSize();

    /** The revenue of one impression, in dollars. */
    double getRevenue();

    /** "exact", "publisher_defined", "estimated" or "undefined". */
    String getRevenuePrecision();

    String getNetworkName();

    String getNetworkPlacement();

    String getCreativeId();

    MaxAdWaterfallInfo getWaterfall();

    /** The assets of a native ad; null for the other formats. */
    MaxNativeAd getNativeAd();
}
