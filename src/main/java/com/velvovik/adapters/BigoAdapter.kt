package com.velvovik.adapters

import com.velvovik.adapters.bigo.BigoNativeLoader
import com.velvovik.adapters.bigo.BannerLoader
import com.velvovik.adapters.bigo.InterstitialLoader
import com.velvovik.adapters.bigo.RewardVideoLoader
import com.velvovik.adapters.bigo.SplashLoader
import com.velvovik.adapters.bigo.toCASError
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.AppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.InitRequest
import com.velvovik.mediation.core.InterstitialAdRequest
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationNativeCallback
import com.velvovik.mediation.core.RewardedAdRequest
import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.api.AdError

/** Joins the Bigo Ads SDK: its app ID initializes the SDK, and each format loads through its loader. */
class BigoAdapter : MediationAdapter() {

    override fun getSDKVersion(): String = BigoAdSdk.getSDKVersionName()

    override fun getAdapterVersion(): String = "5.10.0.0"

    /**
     * Reads the Bigo SDK's own state, so an initialization started outside this adapter also
     * counts.
     */
    override fun isInitialized(): Boolean = BigoAdSdk.isInitialized()

    override fun initAds(request: InitRequest) {
        BigoAdSdk.initialize(request.context, request.appId, object : BigoAdSdk.InitListener {
            // Both outcomes reach the request, and a Bigo error is mapped to this SDK's error
            // first.
            override fun onInitialized() = request.onSuccess()

            override fun onFailed(error: AdError) = request.fail(error.toCASError())
        })
    }

    /** Bids for banner, interstitial, rewarded, native and app-open ads (bits 1, 2, 4, 16, 64), with 0x400. */
    override fun supportBidding(): Int = 1111

    /** The signal is Bigo's bidder token; without one the bid source may go on with an empty signal. */
    override fun collectSignals(request: com.velvovik.mediation.core.AdRequestInfo) {
        val token = BigoAdSdk.getBidderToken()
        // A null token and an empty token both count as missing, and the error carries code 0.
        if (token.isNullOrEmpty()) request.onError(ads.AdError2(0, "Bidder token is empty"))
        else request.onSuccess(token)
    }

    /**
     * Each call creates a new loader, so no loader is reused across requests.
     */
    override fun loadAd(request: InterstitialAdRequest): AdLoadResult = InterstitialLoader(request)

    override fun loadAd(request: RewardedAdRequest): AdLoadResult = RewardVideoLoader(request)

    override fun loadAd(request: AppOpenAdRequest): AdLoadResult = SplashLoader(request)

    override fun loadAd(request: MediationNativeCallback): AdLoadResult = BigoNativeLoader(request)
    override fun loadAd(request: MediationBannerAdRequest): AdLoadResult = BannerLoader(request)
}
