/*
 * Loads an Inneractive interstitial or rewarded video through an ad spot and shows it on request.
 * Construction wires a fullscreen unit controller with a video content controller to the spot. It
 * adds the reward listener only for the REWARDED format, then starts the load by bid response or
 * by unit id. The spot's request listener reports the first result to the mediation request, which
 * is then cleared. showScreen later displays the ad in the listener's activity, and display
 * events, impressions and rewards go to the listener from getListener().
 */
package com.velvovik.adapters.dtexchange

import ads.AdError2
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.FullScreenAdRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.ScreenAd
import com.velvovik.sdk.AdFormat
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController
import com.fyber.inneractive.sdk.external.InneractiveUnitController

class InneractiveFullscreenAd(
    request: FullScreenAdRequest
) : MediationAd(), AdLoadResult,
    ScreenAd,
    InneractiveAdSpot.RequestListener,
    InneractiveFullscreenAdEventsListenerWithImpressionData,
    InneractiveFullScreenAdRewardedListener {

    private val spot = InneractiveAdSpotManager.get().createSpot()
    private var request: FullScreenAdRequest? = request

    init {
        val contentController = InneractiveFullscreenVideoContentController()
        val unitController = InneractiveFullscreenUnitController()
        unitController.addContentController(contentController)
        unitController.setEventsListener(this)
        // Other formats never reach onAdRewarded, since no reward listener is set for them.
        if (request.format == AdFormat.REWARDED) {
            unitController.setRewardedListener(this)
        }
        spot.addUnitController(unitController)
        spot.setRequestListener(this)

        val bidResponse = request.bidResponse
        if (bidResponse != null)
            spot.loadAd(bidResponse)
        else
            spot.requestAd(InneractiveAdRequest(request.unitId))
    }

    override fun destroy() {
        super.destroy()
        spot.destroy()
    }

    override fun onAdClicked(spot: InneractiveAdSpot?) {
        getListener()?.onAdClicked(this)
    }

    override fun onAdDismissed(spot: InneractiveAdSpot?) {
        getListener()?.onAdDismissed(this)
    }

    override fun onAdEnteredErrorState(
        spot: InneractiveAdSpot?,
        e: InneractiveUnitController.AdDisplayError?
    ) {
        // As in the banner, only an expired-ad error becomes AdError2.EXPIRED, and anything else,
        // including null, becomes code 0.
        val error = if (e is InneractiveFullscreenUnitController.AdExpiredError)
            AdError2.EXPIRED
        else AdError2(0, e.toString())

        getListener()?.onAdError(this, error)
    }

    override fun onAdImpression(spot: InneractiveAdSpot?) {}

    /**
     * Impression data can set the creative id and USD revenue before the impression is reported.
     */
    override fun onAdImpression(spot: InneractiveAdSpot?, data: ImpressionData) {
        InneractiveUtils.applyImpressionData(this, data)
    }

    override fun onAdRewarded(spot: InneractiveAdSpot?) {
        getListener()?.onAdRewarded(this)
    }

    override fun onAdWillCloseInternalBrowser(spot: InneractiveAdSpot?) {}

    override fun onAdWillOpenExternalApp(spot: InneractiveAdSpot?) {}

    override fun onInneractiveFailedAdRequest(
        spot: InneractiveAdSpot?,
        errorCode: InneractiveErrorCode?
    ) {
        request?.onError(InneractiveUtils.mapErrorCode(errorCode))
        request = null
    }

    override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot?) {
        // Readiness is not checked here; showScreen checks it before showing.
        request?.onAdLoaded(this)
        request = null
    }

    override fun showScreen(listener: MediationAdListener) {
        val controller = spot.selectedUnitController
        // Without a ready fullscreen controller the listener gets NOT_READY; with no activity
        // available the call returns without showing or reporting anything.
        if (controller is InneractiveFullscreenUnitController && spot.isReady) {
            val activity = listener.getActivity(this) ?: return
            controller.show(activity)
        } else listener.onAdError(this, AdError2.NOT_READY)
    }
}
