package ads

import sdk.BannerAdView

/** What a banner view tells the app, each time with the view. */
interface BannerListener {
    fun onAdLoaded(view: BannerAdView)

    fun onAdFailed(view: BannerAdView, error: AdError2)

    fun onAdClicked(view: BannerAdView)

    fun onAdImpression(view: BannerAdView, impression: ImpressionData)
}
