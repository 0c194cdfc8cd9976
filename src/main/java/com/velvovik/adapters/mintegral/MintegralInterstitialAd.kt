/*
 * Loads a full-screen interstitial through one of two MBridge handlers. The constructor picks the
 * handler by whether the request carries a bid response, so only one of the two handler fields is
 * ever set. That handler's NewInterstitialListener callbacks report the load outcome to the
 * request once. After that, showScreen plays whichever handler is ready, and the later show,
 * impression, click and dismiss events go to the ad's listener. destroy detaches this ad from the
 * handler.
 */
package com.velvovik.adapters.mintegral

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.FullScreenAdRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.ScreenAd
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import ads.AdError2
import cas.SdkVersions

internal class MintegralInterstitialAd(request: FullScreenAdRequest)
    : MediationAd(), ScreenAd, AdLoadResult, NewInterstitialListener {

    /**
     * Cleared after the first load outcome, so success or failure is reported to the request only
     * once.
     */
    private var request: FullScreenAdRequest? = request

    private var nonBidHandler: MBNewInterstitialHandler? = null

    private var bidHandler: MBBidNewInterstitialHandler? = null

    init {
        if (request.bidResponse != null) {
            // Bid loads and plain loads set different revenue precision values, 1 and 2
            // respectively.
            setRevenuePrecision(1)
            val ad = MBBidNewInterstitialHandler(request.context,
                request.getPlacementId(), request.unitId)
            ad.setInterstitialVideoListener(this)
            // The global mute setting is read once here, so a later change affects only ads
            // created after it.
            if (SdkVersions.settings.isMuted()) {
                ad.playVideoMute(1)
            }
            request.applyWatermark(ad)
            ad.loadFromBid(request.bidResponse)
            bidHandler = ad
        } else {
            setRevenuePrecision(2)
            val ad = MBNewInterstitialHandler(request.context,
                request.getPlacementId(), request.unitId)
            ad.setInterstitialVideoListener(this)
            if (SdkVersions.settings.isMuted()) {
                ad.playVideoMute(1)
            }
            request.applyWatermark(ad)
            ad.load()
            nonBidHandler = ad
        }
    }

    override fun destroy() {
        super.destroy()
        nonBidHandler?.let {
            nonBidHandler = null
            // Clearing the listener means the handler no longer holds this ad or calls back into
            // it.
            it.setInterstitialVideoListener(null)
        }
        bidHandler?.let {
            bidHandler = null
            it.setInterstitialVideoListener(null)
        }
    }

    override fun onResourceLoadSuccess(units: MBridgeIds?) {
        // Only one handler exists, so the elvis operator takes the creative id of whichever was
        // created.
        setCreativeId(bidHandler?.creativeIdWithUnitId ?: nonBidHandler?.creativeIdWithUnitId)
        request?.onAdLoaded(this)
        request = null
    }

    override fun onResourceLoadFail(units: MBridgeIds?, message: String?) {
        request?.onError(message.toAdError())
        request = null
    }

    /**
     * Show failures go to the listener set for display rather than to the load request.
     */
    override fun onShowFail(units: MBridgeIds?, message: String?) {
        listener?.onAdError(this, message.toAdError())
    }

    override fun showScreen(listener: MediationAdListener) {
        try {
            // With no current activity, the handler's activity-free show overload is used instead.
            val activity = listener.contextService.currentActivity()
            val handler = bidHandler
            // The bid handler is tried first. If it is absent or not ready, the plain handler is
            // checked, and NOT_READY is reported when neither can show.
            if (handler != null && handler.isBidReady) {
                if (activity != null) {
                    handler.showFromBid(activity)
                } else {
                    handler.showFromBid()
                }
                return
            }
            val fallbackHandler = nonBidHandler
            if (fallbackHandler != null && fallbackHandler.isReady) {
                if (activity != null) {
                    fallbackHandler.show(activity)
                } else {
                    fallbackHandler.show()
                }
            } else {
                listener.onAdError(this, AdError2.NOT_READY)
            }
        } catch (e: Throwable) {
            // Any exception thrown while showing becomes an error on the listener instead of
            // escaping showScreen.
            listener.onAdError(this, e.message.toAdError())
        }
    }

    override fun onAdShow(ids: MBridgeIds?) {
        listener?.onAdImpression(this)
    }

    override fun onAdClose(units: MBridgeIds?, rewardInfo: RewardInfo?) {
        listener?.onAdDismissed(this)
    }

    override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {}

    override fun onAdClicked(ids: MBridgeIds?) {
        listener?.onAdClicked(this)
    }

    override fun onEndcardShow(ids: MBridgeIds?) {}

    override fun onVideoComplete(ids: MBridgeIds?) {}

    override fun onLoadCampaignSuccess(ids: MBridgeIds?) {}

}
