/*
 * Loads and shows a Mintegral rewarded video through one of two SDK handlers. The choice depends
 * on whether the request carries a bid response. SDK callbacks turn the load result into a single
 * report to the request. After that, impressions, clicks, show errors, rewards and closes go to
 * the listener that was set for showing. showScreen uses whichever handler is ready and falls back
 * to a not-ready error.
 */
package com.velvovik.adapters.mintegral

import ads.AdError2 as AdError
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.AdLoadResult as MediationAdUnit
import com.velvovik.mediation.core.ScreenAd
import com.velvovik.mediation.core.FullScreenAdRequest as ScreenAdRequest
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import cas.SdkVersions

class MintegralRewardedAd(request: ScreenAdRequest): MediationAd(), ScreenAd, MediationAdUnit, RewardVideoListener {

    private var bidHandler: MBBidRewardVideoHandler? = null
    private var nonBidHandler: MBRewardVideoHandler? = null
    private var request: ScreenAdRequest? = request

    init {
        // With a bid response, the bid handler loads from that response; without one, the regular
        // handler loads by unit. Only one of the two handler fields is ever set.
        if (request.bidResponse != null) {
            MBBidRewardVideoHandler(request.context, request.getPlacementId(), request.unitId)
                .apply {
                    // The listener, mute setting and watermark are applied before the load call,
                    // so they take effect for this load.
                    setRewardVideoListener(this@MintegralRewardedAd)
                    if (SdkVersions.settings.isMuted()) playVideoMute(1)
                }.also {
                    request.applyWatermark(it)
                    it.loadFromBid(request.bidResponse)
                    bidHandler = it
                }
        } else {
            MBRewardVideoHandler(request.context, request.getPlacementId(), request.unitId)
                .apply {
                    setRewardVideoListener(this@MintegralRewardedAd)
                    if (SdkVersions.settings.isMuted()) playVideoMute(1)
                }.also {
                    request.applyWatermark(it)
                    it.load()
                    nonBidHandler = it
                }
        }
    }

    override fun destroy() {
        super.destroy()
        // Each field is cleared before its listener is detached, so later SDK callbacks no longer
        // reach this ad.
        nonBidHandler?.let {
            nonBidHandler = null
            it.setRewardVideoListener(null)
        }
        bidHandler?.let {
            bidHandler = null
            it.setRewardVideoListener(null)
        }
    }

    override fun onLoadSuccess(ids: MBridgeIds?) {
    }

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        // The creative id is taken from whichever handler was created in init.
        creativeId = bidHandler?.creativeIdWithUnitId ?: nonBidHandler?.creativeIdWithUnitId

        request?.onAdLoaded(this)
        // The request is cleared after its first outcome, so later load callbacks do nothing.
        request = null
    }

    override fun onVideoLoadFail(ids: MBridgeIds?, msg: String?) {
        request?.onError(msg.toAdError())
        request = null
    }

    override fun onAdShow(ids: MBridgeIds?) {
        this.listener?.onAdImpression(this)
    }

    override fun showScreen(listener: MediationAdListener) {
        try {
            val activity = listener.contextService.currentActivity()
            // A ready bid handler is tried first, then a ready regular handler, each shown on the
            // current activity when there is one. If neither is ready, NOT_READY is reported.
            // Anything thrown while showing is turned into an error through toAdError.
            bidHandler?.let {
                if (it.isBidReady) {
                    if (activity != null) it.showFromBid(activity) else it.showFromBid()
                    return
                }
            }
            nonBidHandler?.let {
                if (it.isReady) {
                    if (activity != null) it.show(activity) else it.show()
                    return
                }
            }
            listener.onAdError(this, AdError.NOT_READY)
        } catch (e: Throwable) {
            listener.onAdError(this, e.message.toAdError())
        }
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
        // No report
    }

    override fun onShowFail(ids: MBridgeIds?, msg: String?) {
        listener?.onAdError(this, msg.toAdError())
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
        // No report
    }

    override fun onAdClose(ids: MBridgeIds?, info: RewardInfo) {
        val listener = this.listener ?: return
        // The reward is reported only for a completed view; the close is reported in every case,
        // after any reward.
        if (info.isCompleteView) {
            listener.onAdRewarded(this)
        }
        listener.onAdClosed(this)
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        listener?.onAdClicked(this)
    }
}
