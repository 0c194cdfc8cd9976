package com.velvovik.adapters

import ads.AdError2
import com.velvovik.adapters.vungle.VungleBannerAdapter
import com.velvovik.adapters.vungle.toAdError
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.AdRequestInfo
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.InitRequest
import com.velvovik.mediation.core.MediationAdapter
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError

/**
 * Joins the Vungle (Liftoff) SDK: its app ID initializes the SDK, and banners load through
 * VungleBannerAdapter, from the waterfall or from the markup of a won bid.
 */
class VungleAdapter : MediationAdapter() {

    override fun getSDKVersion(): String = VungleAds.getSdkVersion()

    override fun getAdapterVersion(): String = "7.4.1.0"

    /**
     * Reads the Vungle SDK's own state, so an initialization started outside this adapter also
     * counts.
     */
    override fun isInitialized(): Boolean = VungleAds.isInitialized()

    override fun initAds(request: InitRequest) {
        // Both outcomes reach the request, and a VungleError is mapped to this SDK's error first.
        VungleAds.init(request.context, request.appId, object : InitializationListener {
            override fun onSuccess() = request.onSuccess()

            override fun onError(vungleError: VungleError) = request.fail(vungleError.toAdError())
        })
    }

    /** Bids for banners (bit 1), with 0x400. */
    override fun supportBidding(): Int = 1025

    /** The signal is the SDK's bidding token, which the bid source sends as imp.ext.vungle.bid_token. */
    override fun collectSignals(request: AdRequestInfo) {
        val token = VungleAds.getBiddingToken(request.context)
        // A null token and an empty token both count as missing, and the error carries code 0.
        if (token.isNullOrEmpty()) request.onError(AdError2(0, "Bidding token is empty"))
        else request.onSuccess(token)
    }

    override fun loadAd(request: MediationBannerAdRequest): AdLoadResult = VungleBannerAdapter()
}
