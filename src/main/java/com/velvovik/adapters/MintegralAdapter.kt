package com.velvovik.adapters

import com.mbridge.msdk.MBridgeSDK
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.velvovik.adapters.mintegral.BannerAd
import com.velvovik.adapters.mintegral.MintegralInterstitialAd
import com.velvovik.adapters.mintegral.MintegralBidder
import com.velvovik.adapters.mintegral.MintegralRewardedAd
import com.velvovik.adapters.mintegral.MintegralNativeLoader
import com.velvovik.adapters.mintegral.SplashAd
import com.velvovik.adapters.mintegral.getPlacementId
import com.velvovik.adapters.mintegral.toAdError
import com.velvovik.mediation.MediationPrivacy
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.AppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.BidLoadListener
import com.velvovik.mediation.core.ClientRtbAdapter
import com.velvovik.mediation.core.InitRequest
import com.velvovik.mediation.core.InterstitialAdRequest
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationNativeCallback
import com.velvovik.mediation.core.RewardedAdRequest

/**
 * Joins the Mintegral SDK: the app ID and the "appkey" of the network's settings initialize it, each
 * format loads through its handler, and its own bids take part in the auction as client bids.
 */
class MintegralAdapter : MediationAdapter(), ClientRtbAdapter {

    /**
     * Client bids stay on unless something sets this flag to true.
     */
    override var isClientRtbDisabled = false

    override fun getSDKVersion(): String = MBridgeSDK.getSDKVersion()

    override fun getAdapterVersion(): String = "16.9.11.0"

    override fun isInitialized(): Boolean = MBridgeSDK.isInitialized()

    override fun initAds(request: InitRequest) {
        // Privacy is passed to the SDK before init is called.
        onUserPrivacyChanged(request.privacy)
        MBridgeSDK.init(request.context, request.appId, request.getString("appkey"), object : MBridgeSDK.InitListener {
            override fun onInitSuccess() = request.onSuccess()

            override fun onInitFail(message: String?) = request.fail(message.toAdError())
        })
    }

    /** Unknown choices leave the SDK's privacy settings as they are. */
    override fun onUserPrivacyChanged(privacy: MediationPrivacy) {
        privacy.getConsent(23)?.let { MBridgeSDK.setConsentStatus(it) }
        privacy.getDoNotSell()?.let { MBridgeSDK.setDoNotTrackStatus(it) }
        privacy.getCoppa()?.let { MBridgeSDK.setCoppaStatus(it) }
    }

    /** Bids for banner, interstitial, rewarded, native and app-open ads (bits 1, 2, 4, 16, 64), with 0x400. */
    override fun supportBidding(): Int = 1111

    /** The SDK bids for the request's unit; the bid reaches the auction through the request. */
    override fun fetchAdBid(request: MediationAdRequest): AdLoadResult {
        // The placement id goes into the bid parameters beside the unit id, and it is also passed
        // to the bidder.
        val placementId = request.getPlacementId()
        // The cast requires every bid request to also implement BidLoadListener, and any other
        // request throws ClassCastException.
        return MintegralBidder(request as BidLoadListener, CommonBidRequestParams(placementId, request.unitId), placementId)
    }

    /**
     * Each call creates a new handler for its request.
     */
    override fun loadAd(request: InterstitialAdRequest): AdLoadResult = MintegralInterstitialAd(request)

    override fun loadAd(request: RewardedAdRequest): AdLoadResult = MintegralRewardedAd(request)

    override fun loadAd(request: AppOpenAdRequest): AdLoadResult = SplashAd(request)

    override fun loadAd(request: MediationBannerAdRequest): AdLoadResult = BannerAd(request)

    /** The native load is a work item; it starts here. */
    override fun loadAd(request: MediationNativeCallback): AdLoadResult = MintegralNativeLoader(request).also { it.run() }
}
