package com.velvovik.adapters

import com.velvovik.adapters.yango.YangoAppOpenAdLoader
import com.velvovik.adapters.yango.YangoBannerAdapter
import com.velvovik.adapters.yango.YangoBidderTokenLoader
import com.velvovik.adapters.yango.YangoInterstitialLoader
import com.velvovik.adapters.yango.YangoNativeAdLoader
import com.velvovik.adapters.yango.YangoRewardedAdLoader
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.AdRequestInfo
import com.velvovik.mediation.core.AppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.InitRequest
import com.velvovik.mediation.core.InterstitialAdRequest
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationNativeCallback
import com.velvovik.mediation.core.RewardedAdRequest
import com.yandex.mobile.ads.common.MobileAds

/**
 * Joins Yango (Yandex Mobile Ads): the SDK initializes without keys, each format loads through its
 * loader, which the core starts on the UI thread, and a format's bidder token is the bidding signal.
 */
class YandexAdapter : MediationAdapter() {

    /**
     * Read from the linked SDK at runtime, so it follows whatever library version is on the
     * classpath.
     */
    override fun getSDKVersion(): String = MobileAds.getLibraryVersion()

    /**
     * A fixed string kept apart from the SDK version; it changes only when this adapter is edited.
     */
    override fun getAdapterVersion(): String = "7.0.0.0"

    override fun initAds(request: InitRequest) {
        // Success is reported from the SDK's completion callback; this path never reports a
        // failure to the core.
        MobileAds.initialize(request.context) { request.onSuccess() }
    }

    /** Bids for banner, interstitial, rewarded, native and app-open ads (bits 1, 2, 4, 16, 64), with 0x400. */
    override fun supportBidding(): Int = 1111

    /**
     * A new token loader is built for every signal request, so no token is reused across requests.
     */
    override fun collectSignals(request: AdRequestInfo) = YangoBidderTokenLoader(request).loadToken()

    override fun loadAd(request: InterstitialAdRequest): AdLoadResult = YangoInterstitialLoader()

    override fun loadAd(request: RewardedAdRequest): AdLoadResult = YangoRewardedAdLoader()

    override fun loadAd(request: AppOpenAdRequest): AdLoadResult = YangoAppOpenAdLoader()

    override fun loadAd(request: MediationNativeCallback): AdLoadResult = YangoNativeAdLoader()

    override fun loadAd(request: MediationBannerAdRequest): AdLoadResult = YangoBannerAdapter()
}
