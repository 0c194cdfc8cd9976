/*
 * Loads a banner from a bid response through the ironSource banner loader and exposes it as
 * mediation banner content. The constructor starts the load at once, and the loader calls back
 * into this object. On success it keeps the view, subscribes to the view's click and impression
 * events and reports to the request; on failure it reports the mapped error. After either outcome
 * the request is dropped, so it hears a result at most once. createView hands the stored view out
 * and destroy tears it down.
 */
package com.velvovik.adapters.ironsource.demand

import android.view.View
import com.velvovik.adapters.ironsource.mapIronSourceError
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.BannerContent
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationAd
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.AdSize
import com.unity3d.ironsourceads.banner.BannerAdLoader
import com.unity3d.ironsourceads.banner.BannerAdLoaderListener
import com.unity3d.ironsourceads.banner.BannerAdRequest
import com.unity3d.ironsourceads.banner.BannerAdView
import com.unity3d.ironsourceads.banner.BannerAdViewListener

class BidBannerAd(
    request: MediationBannerAdRequest,
    bidResponse: String
) : MediationAd(), BannerContent, AdLoadResult, BannerAdLoaderListener, BannerAdViewListener {

    private var bannerView: BannerAdView? = null
    /**
     * Held only until the first load callback; nulling it afterwards makes any later load callback
     * reach no request.
     */
    private var request: MediationBannerAdRequest? = request

    init {
        // 1 and 2 select the large and medium rectangle sizes, anything else is a standard banner
        val size = when (request.getSizeType()) {
            1 -> AdSize.large()
            2 -> AdSize.mediumRectangle()
            else -> AdSize.banner()
        }
        val adRequest = BannerAdRequest.Builder(request.context, request.unitId, bidResponse, size)
            .build()
        // Passes this object as the loader listener, so the result arrives in onBannerAdLoaded or
        // onBannerAdLoadFailed.
        BannerAdLoader.loadAd(adRequest, this)
    }

    /**
     * The !! throws if this runs before onBannerAdLoaded has stored a view, or after destroy.
     */
    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View = bannerView!!

    override fun destroy() {
        super.destroy()
        // The field is cleared before destroying, so a second destroy finds null and does nothing.
        // The listener is detached first so the destroyed view sends no more events here.
        val bannerView = bannerView
        if (bannerView != null) {
            this.bannerView = null
            bannerView.setListener(null)
            bannerView.destroy()
        }
    }

    override fun onBannerAdClicked(bannerAd: BannerAdView) {
        listener?.onAdClicked(this)
    }

    override fun onBannerAdLoaded(bannerAdView: BannerAdView) {
        bannerView = bannerAdView
        // View events are subscribed only once the load succeeds, so clicks and shows of this view
        // reach onBannerAdClicked and onBannerAdShown.
        bannerAdView.setListener(this)
        creativeId = bannerAdView.adInfo.adId
        request?.onAdLoaded(this)
        request = null
    }

    override fun onBannerAdLoadFailed(error: IronSourceError) {
        request?.onError(error.mapIronSourceError())
        request = null
    }

    override fun onBannerAdShown(bannerAd: BannerAdView) {
        listener?.onAdImpression(this)
    }
}
