// Stand-in for the ironSource Ads bidding SDK (not on any registry): the listener of a BannerAdView.
package com.unity3d.ironsourceads.banner;

public interface BannerAdViewListener {
    void onBannerAdShown(BannerAdView bannerAd);

    void onBannerAdClicked(BannerAdView bannerAd);
}
