package com.velvovik.adapters

import com.google.android.gms.ads.MobileAds
import com.velvovik.adapters.google.GoogleAppOpenLoader
import com.velvovik.adapters.google.GoogleBannerLoader
import com.velvovik.adapters.google.GoogleInterstitialLoader
import com.velvovik.adapters.google.GoogleNativeLoader
import com.velvovik.adapters.google.QueryInfoGenerator
import com.velvovik.adapters.google.GoogleRewardedLoader
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.AdRequestInfo
import com.velvovik.mediation.core.AppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.InitRequest
import com.velvovik.mediation.core.InterstitialAdRequest
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationNativeCallback
import com.velvovik.mediation.core.RewardedAdRequest

/**
 * Joins Google Mobile Ads: the SDK initializes once, each format loads through its loader, and the
 * query info of a format is the bidding signal. The loads of "Core" units go through Google's
 * mediation, which loads this SDK's own ads through CASBridge.
 */
class AdMobAdapter : MediationAdapter() {

    override fun getSDKVersion(): String = MobileAds.getVersion().toString()

    /**
     * This is the adapter's own version, while getSDKVersion reads Google's runtime version.
     */
    override fun getAdapterVersion(): String = "25.4.0.2"

    override fun initAds(request: InitRequest) {
        // Success is reported once the SDK calls back, whatever status it passes, so no failure is
        // ever reported from here.
        MobileAds.initialize(request.context) { request.onSuccess() }
    }

    /**
     * For this network, Google's query info serves as the signal instead of a token.
     */
    override fun collectSignals(request: AdRequestInfo) = QueryInfoGenerator(request).generate()

    override fun loadAd(request: InterstitialAdRequest): AdLoadResult = GoogleInterstitialLoader(request)

    override fun loadAd(request: RewardedAdRequest): AdLoadResult = GoogleRewardedLoader(request)

    override fun loadAd(request: AppOpenAdRequest): AdLoadResult = GoogleAppOpenLoader(request)

    override fun loadAd(request: MediationBannerAdRequest): AdLoadResult = GoogleBannerLoader(request)

    /**
     * Native ads are requested through a callback type rather than a request type.
     */
    override fun loadAd(request: MediationNativeCallback): AdLoadResult = GoogleNativeLoader(request)
}
