// Stand-in for the AppLovin MAX SDK (not on any registry): MaxAdRevenueListener, told when an
// impression of a MAX ad is paid.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
