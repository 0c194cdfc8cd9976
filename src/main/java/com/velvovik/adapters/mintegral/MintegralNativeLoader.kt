/*
 * Loads one native campaign via MBNativeHandler or MBBidNativeHandler, picked in run by whether
 * the request carries a bid response. onAdLoaded wraps the first campaign in a MintegralNativeAd
 * and passes it the request and the handlers. It then loads the icon, or else the main image,
 * asynchronously before the wrapper reports success. Failures are reported on the request and
 * release the handlers. The loader outlives the load and forwards impression and click callbacks
 * to the wrapper's listener.
 */
package com.velvovik.adapters.mintegral

import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.MediationNativeCallback as NativeAdRequest
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.MBNativeHandler
import com.mbridge.msdk.out.NativeListener

internal class MintegralNativeLoader(request: NativeAdRequest)
    : AdLoadResult, NativeListener.NativeAdListener, Runnable {

    private var request: NativeAdRequest? = request

    private var nativeHandler: MBNativeHandler? = null

    private var bidHandler: MBBidNativeHandler? = null

    private var nativeAd: MintegralNativeAd? = null

    private val isBidRequest: Boolean
        get() = request?.bidResponse != null

    override fun run() {
        // Does nothing if the request was already answered.
        val request = request ?: return
        if (isBidRequest) loadBidAd(request) else loadNativeAd(request)
    }

    private fun loadBidAd(request: NativeAdRequest) {
        val properties = MBBidNativeHandler.getNativeProperties(
            request.getPlacementId(),
            request.unitId
        )
        // Both load paths ask for a single ad with video support; onAdLoaded uses only the first
        // campaign.
        properties["ad_num"] = 1
        properties["videoSupport"] = true

        val bidHandler = MBBidNativeHandler(properties, request.context)
        this.bidHandler = bidHandler
        request.applyWatermark(bidHandler)
        bidHandler.setAdListener(this)
        bidHandler.bidLoad(request.bidResponse)
    }

    private fun loadNativeAd(request: NativeAdRequest) {
        val properties = MBNativeHandler.getNativeProperties(
            request.getPlacementId(),
            request.unitId
        )
        properties["ad_num"] = 1
        properties["videoSupport"] = true

        val nativeHandler = MBNativeHandler(properties, request.context)
        this.nativeHandler = nativeHandler
        request.applyWatermark(nativeHandler)
        nativeHandler.setAdListener(this)
        nativeHandler.load()
    }

    override fun onAdLoaded(campaigns: MutableList<Campaign>?, type: Int) {
        // A null or empty list is treated as a load error with a fixed message.
        if (campaigns.isNullOrEmpty()) {
            onAdLoadError("Loaded zero campaigns")
            return
        }
        val request = request ?: return
        // Clearing the request first stops a later error callback from reporting to it a second
        // time.
        this.request = null

        val ad = MintegralNativeAd(campaigns[0], request, nativeHandler, bidHandler)
        ad.costPerMille = request.costPerMille
        nativeAd = ad
        // Only one handler is ever set, so only one of these two blocks runs.
        if (bidHandler != null) {
            ad.setCreativeId(bidHandler?.creativeIdWithUnitId)
            ad.setRevenuePrecision(1)
        }
        if (nativeHandler != null) {
            ad.setCreativeId(nativeHandler?.creativeIdWithUnitId)
            ad.setRevenuePrecision(2)
        }

        val iconUrl = ad.iconUri
        // At most one asset is fetched: the icon when its URL is known but not yet loaded,
        // otherwise the media image under the same condition, and the wrapper's block finishes the
        // load. If neither is needed, loadSuccess is called directly.
        if (iconUrl != null && ad.icon == null) {
            campaigns[0].loadIconUrlAsyncWithBlock(ad)
        } else {
            val imageUrl = ad.mediaImageUri
            if (imageUrl != null && ad.mediaImage == null) {
                campaigns[0].loadImageUrlAsyncWithBlock(ad)
            } else {
                ad.loadSuccess(null, 2)
            }
        }
    }

    override fun onAdLoadError(message: String?) {
        request?.onError(message.toAdError())
        request = null
        // Handlers are released here only on failure; on success they were handed to the wrapper.
        nativeHandler?.release()
        nativeHandler = null
        bidHandler?.bidRelease()
        bidHandler = null
    }

    override fun onAdFramesLoaded(frames: MutableList<Frame>?) {}

    override fun onLoggingImpression(type: Int) {
        // Impressions and clicks reach a listener only after a successful load has set nativeAd.
        nativeAd?.let { it.listener?.onAdImpression(it) }
    }

    override fun onAdClick(campaign: Campaign?) {
        nativeAd?.let { it.listener?.onAdClicked(it) }
    }

}
