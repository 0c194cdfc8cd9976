// Stand-in for the AppLovin MAX SDK (not on any registry): MaxAd, an ad that a MAX ad unit loaded.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    MaxAdFormat getFormat();

    /** The revenue of one impression, in dollars. */
    double getRevenue();

    /** "exact", "publisher_defined", "estimated" or "undefined". */
    String getRevenuePrecision();

    String getNetworkName();

    String getNetworkPlacement();

    String getCreativeId();

    MaxAdWaterfallInfo getWaterfall();
}
