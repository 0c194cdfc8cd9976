/*
 * Routes ironSource loads by what each request carries. A bid response is checked first, then a
 * loader name containing "Demand", and only then does LevelPlay take the unit. Interstitial and
 * rewarded requests share one routing path that splits on the REWARDED format. Banners follow the
 * same order, except that the demand-only path needs an activity. The demand-only bidding data is
 * the signal for every bidding format, and a LevelPlay init failure goes through mapInitError.
 */
package com.velvovik.adapters

import android.content.ActivityNotFoundException
import com.ironsource.mediationsdk.IronSource
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import com.velvovik.adapters.ironsource.IronSourceBanner
import com.velvovik.adapters.ironsource.IronSourceInterstitial
import com.velvovik.adapters.ironsource.IronSourceRewarded
import com.velvovik.adapters.ironsource.demand.BidBannerAd
import com.velvovik.adapters.ironsource.demand.BidInterstitialAd
import com.velvovik.adapters.ironsource.demand.BidRewardedAd
import com.velvovik.adapters.ironsource.demand.DemandOnlyAdManager
import com.velvovik.adapters.ironsource.demand.DemandOnlyBannerAd
import com.velvovik.adapters.ironsource.mapInitError
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.FullScreenAdRequest
import com.velvovik.mediation.core.AdRequestInfo
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.InitRequest
import com.velvovik.mediation.core.InterstitialAdRequest
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.RewardedAdRequest
import com.velvovik.sdk.AdFormat

/**
 * Joins the ironSource SDK: its app key initializes LevelPlay. A unit loads with a bid response
 * through the bidding API, a unit whose label names "Demand" through the demand-only API, and any
 * other unit through LevelPlay.
 */
class IronSourceAdapter : MediationAdapter() {

    override fun getSDKVersion(): String = LevelPlay.getSdkVersion()

    override fun getAdapterVersion(): String = "9.5.0.1"

    override fun isInitialized(): Boolean = LevelPlay.isInitialized()

    override fun initAds(request: InitRequest) {
        // The app key arrives as request.appId; on success the returned LevelPlay configuration is
        // ignored.
        LevelPlay.init(request.context, LevelPlayInitRequest.Builder(request.appId).build(), object : LevelPlayInitListener {
            override fun onInitSuccess(configuration: LevelPlayConfiguration) = request.onSuccess()

            override fun onInitFailed(error: LevelPlayInitError) = request.fail(error.mapInitError())
        })
    }

    /** Bids for banner, interstitial and rewarded ads (bits 1, 2 and 4), with 0x400. */
    override fun supportBidding(): Int = 0x407

    override fun collectSignals(request: AdRequestInfo) {
        // Null or empty bidding data reports an internal error (code 0) rather than sending an
        // empty signal to the auction.
        val token = IronSource.getISDemandOnlyBiddingData(request.context)
        if (token.isNullOrEmpty()) request.onError(ads.AdError2(0, "Bidding data is empty"))
        else request.onSuccess(token)
    }

    override fun loadAd(request: InterstitialAdRequest): AdLoadResult? = loadScreenAd(request)

    override fun loadAd(request: RewardedAdRequest): AdLoadResult? = loadScreenAd(request)

    /**
     * Order matters: a banner with a bid response loads through the bidding API even when its
     * loader name contains "Demand".
     */
    override fun loadAd(request: MediationBannerAdRequest): AdLoadResult {
        val bid = request.bidResponse
        return when {
            bid != null -> BidBannerAd(request, bid)
            // With no current activity this throws ActivityNotFoundException to the caller, rather
            // than reporting a load failure through the request.
            request.isDemandOnly() -> DemandOnlyBannerAd(request, request.currentActivity ?: throw ActivityNotFoundException())
            else -> IronSourceBanner(request)
        }
    }

    /**
     * The nullable result can only come from DemandOnlyAdManager.createAd, since every other
     * branch constructs its ad.
     */
    private fun loadScreenAd(request: FullScreenAdRequest): AdLoadResult? {
        val bid = request.bidResponse
        // Any format other than REWARDED takes the interstitial classes.
        val rewarded = request.format == AdFormat.REWARDED
        return when {
            bid != null -> if (rewarded) BidRewardedAd(request, bid) else BidInterstitialAd(request, bid)
            request.isDemandOnly() -> DemandOnlyAdManager.createAd(request)
            rewarded -> IronSourceRewarded(request)
            else -> IronSourceInterstitial(request)
        }
    }

    /**
     * A case-sensitive substring test: a loader named "CoreDemand" matches, but "demand" does not.
     */
    private fun MediationAdRequest.isDemandOnly() = "Demand" in loaderName
}
