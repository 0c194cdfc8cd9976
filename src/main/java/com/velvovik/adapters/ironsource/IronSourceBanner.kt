/*
 * Wraps a LevelPlay banner view as a mediation banner ad. The constructor registers the request,
 * chooses a size, builds the view with an optional bid floor and placement, starts loading and
 * pauses auto-refresh. LevelPlay then calls back into the listener methods here. The first load
 * success or failure consumes the pending request, so only one result reaches it. On success a
 * core ad is resolved and kept for impression reporting through applyImpressionData. destroy
 * clears that core ad and tears down the view.
 */
package com.velvovik.adapters.ironsource

import android.view.View
import com.velvovik.adapters.ironsource.core.IronSourceAdapterRegistry
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.BannerContent
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.MediationAd
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

class IronSourceBanner(request: MediationBannerAdRequest) : MediationAd(), BannerContent, AdLoadResult,
    LevelPlayBannerAdViewListener, LevelPlayImpressionDataListener {

    private var request: MediationBannerAdRequest? = request
    private var coreAd: CoreAd? = null
    private var auctionId = ""
    private val bannerView: LevelPlayBannerAdView

    init {
        IronSourceAdapterRegistry.registerAdapter(request)
        val requestedSize = request.getAdSize()
        // Any size type other than 1 or 2 falls back to the standard banner size.
        val baseSize = when (request.getSizeType()) {
            1 -> LevelPlayAdSize.LARGE
            2 -> LevelPlayAdSize.MEDIUM_RECTANGLE
            else -> LevelPlayAdSize.BANNER
        }

        // Adaptive or inline requests get a custom size built from the requested width and height,
        // with the base size attached; medium rectangle (type 2) keeps its fixed size even then.
        // For example, an adaptive 360x50 request with size type 0 becomes a custom 360x50 size
        // with BANNER as base.
        val targetSize = if (requestedSize.isAdaptive || requestedSize.isInline) {
            if (request.getSizeType() == 2) {
                baseSize
            } else {
                LevelPlayAdSize(requestedSize.width, requestedSize.height, "CUSTOM", true, baseSize)
            }
        } else {
            baseSize
        }
        val context = request.context
        val config = LevelPlayBannerAdView.Config.Builder().apply {
            setAdSize(targetSize)
            // A zero or negative cost leaves the bid floor unset.
            if (request.costPerMille > 0.0) {
                setBidFloor(request.costPerMille)
            }
            request.placement?.let { setPlacementName(it) }
        }

        bannerView = LevelPlayBannerAdView(context, request.unitId, config.build())
        bannerView.setBannerListener(this)
        bannerView.setImpressionDataListener(this)
        bannerView.loadAd()
        // The pause comes after loadAd, so the first load still runs while automatic refresh is
        // held.
        bannerView.pauseAutoRefresh()
    }

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        // The same view built in init is returned whatever arguments are passed, so repeated calls
        // hand out one view.
        return bannerView
    }

    override fun destroy() {
        super.destroy()
        coreAd = null
        bannerView.destroy()
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        // The request is consumed on the first result, so any later load callback for this view
        // returns early and reports nothing.
        val request = this.request ?: return
        this.request = null
        // The core ad is resolved before onAdLoaded so that impressions report through it.
        coreAd = IronSourceAdapterRegistry.resolveCoreAd(this, request, adInfo)
        request.onAdLoaded(this)
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        val request = this.request ?: return
        this.request = null
        // The registration for this unit id is released before the error is passed on.
        IronSourceAdapterRegistry.releaseAdapter(request.unitId)
        request.onError(error.mapAdError())
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener?.onAdClicked(this)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        applyImpressionData(impressionData, coreAd)
    }

    override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
        listener?.onAdError(this, error.mapAdError())
    }
}
