/*
 * Loads an interstitial from a bid response through the ironSource interstitial loader and shows
 * it on demand. The constructor starts the load. The loader callback stores the ad, records its
 * creative id, reports the result to the request and then drops the request. showScreen checks
 * readiness and an activity before attaching this object as the ad listener. Click, dismiss,
 * show-failure and impression events are then forwarded to the inherited listener.
 */
package com.velvovik.adapters.ironsource.demand

import com.velvovik.adapters.ironsource.mapIronSourceError
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.FullScreenAdRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.ScreenAd
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.interstitial.InterstitialAd
import com.unity3d.ironsourceads.interstitial.InterstitialAdListener
import com.unity3d.ironsourceads.interstitial.InterstitialAdLoader
import com.unity3d.ironsourceads.interstitial.InterstitialAdLoaderListener
import com.unity3d.ironsourceads.interstitial.InterstitialAdRequest
import com.velvovik.mediation.api.MediationAdListener
import ads.AdError2

class BidInterstitialAd(
    request: FullScreenAdRequest,
    bidResponse: String
) : MediationAd(), ScreenAd, AdLoadResult, InterstitialAdLoaderListener, InterstitialAdListener {

    private var interstitialAd: InterstitialAd? = null
    /**
     * Cleared after the first load callback so the request hears of success or failure at most
     * once.
     */
    private var request: FullScreenAdRequest? = request

    init {
        val adRequest = InterstitialAdRequest.Builder(request.unitId, bidResponse)
            .build()
        InterstitialAdLoader.loadAd(adRequest, this)
    }

    override fun showScreen(listener: MediationAdListener) {
        val ad = interstitialAd
        // NOT_READY covers a load still pending, a failed load, a destroyed ad, or an ad the SDK
        // no longer reports ready.
        if (ad == null || !ad.isReadyToShow) {
            listener.onAdError(this, AdError2.NOT_READY)
            return
        }
        // With no activity it returns silently, with no error sent to the listener.
        val activity = listener.getActivity(this) ?: return
        // The ad listener is attached only here, so show-time events reach this object only after
        // a show call.
        ad.setListener(this)
        ad.show(activity)
        // onAdOpened is sent right after show is called, not from an SDK callback.
        listener.onAdOpened(this)
    }

    override fun destroy() {
        super.destroy()
        // The field is nulled before destroying, so a second destroy does nothing and a later
        // showScreen reports NOT_READY.
        val ad = interstitialAd
        if (ad != null) {
            interstitialAd = null
            ad.setListener(null)
            ad.destroy()
        }
    }

    override fun onInterstitialAdClicked(interstitialAd: InterstitialAd) {
        listener?.onAdClicked(this)
    }

    override fun onInterstitialAdDismissed(interstitialAd: InterstitialAd) {
        listener?.onAdDismissed(this)
    }

    override fun onInterstitialAdFailedToShow(
        interstitialAd: InterstitialAd,
        error: IronSourceError
    ) {
        listener?.onAdError(this, error.mapIronSourceError())
    }

    override fun onInterstitialAdLoaded(interstitialAd: InterstitialAd) {
        this.interstitialAd = interstitialAd
        creativeId = interstitialAd.adInfo.adId
        request?.onAdLoaded(this)
        request = null
    }

    override fun onInterstitialAdLoadFailed(error: IronSourceError) {
        request?.onError(error.mapIronSourceError())
        request = null
    }

    override fun onInterstitialAdShown(interstitialAd: InterstitialAd) {
        listener?.onAdImpression(this)
    }
}
