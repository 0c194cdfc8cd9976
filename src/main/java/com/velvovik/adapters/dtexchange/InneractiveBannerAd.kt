/*
 * Loads an Inneractive banner through an ad spot with a view unit controller and reports the
 * outcome to the mediation request. Construction starts the load, by bid response when one is
 * given or by unit id otherwise. The spot's request listener then calls back, and the request is
 * cleared so only the first result is delivered. After a load, the mediation layer calls
 * createView to bind the ad into a new layout. View events go to the listener from getListener(),
 * with collapse reported as dismissal and expansion as opening.
 */
package com.velvovik.adapters.dtexchange

import ads.AdError2
import android.view.View
import android.widget.RelativeLayout
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.BannerContent
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationAd
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveUnitController

class InneractiveBannerAd(
    request: MediationBannerAdRequest
) : MediationAd(), AdLoadResult,
    BannerContent,
    InneractiveAdSpot.RequestListener,
    InneractiveAdViewEventsListenerWithImpressionData {

    private var request: MediationBannerAdRequest? = request
    private val spot = InneractiveAdSpotManager.get().createSpot()

    init {
        val unitController = InneractiveAdViewUnitController()
        unitController.setEventsListener(this)
        spot.addUnitController(unitController)
        spot.setRequestListener(this)

        val bidResponse = request.bidResponse
        // A non-null bid response, even an empty one, takes the loadAd path.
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

    override fun onAdCollapsed(spot: InneractiveAdSpot?) {
        getListener()?.onAdDismissed(this)
    }

    override fun onAdEnteredErrorState(
        spot: InneractiveAdSpot?,
        e: InneractiveUnitController.AdDisplayError?
    ) {
        // Only an expired-ad error maps to AdError2.EXPIRED; any other error, including null,
        // becomes code 0 with its string form.
        val error = if (e is InneractiveFullscreenUnitController.AdExpiredError)
            AdError2.EXPIRED
        else AdError2(0, e.toString())

        getListener()?.onAdError(this, error)
    }

    override fun onAdExpanded(spot: InneractiveAdSpot?) {
        getListener()?.onAdOpened(this)
    }

    override fun onAdImpression(spot: InneractiveAdSpot?) {}

    override fun onAdImpression(spot: InneractiveAdSpot?, data: ImpressionData) {
        InneractiveUtils.applyImpressionData(this, data)
    }

    override fun onAdResized(spot: InneractiveAdSpot?) {}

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
        val request = request ?: return
        this.request = null
        // A successful request whose spot is not ready is still reported to the request as no
        // fill.
        if (this.spot.isReady)
            request.onAdLoaded(this)
        else request.onError(AdError2.NO_FILL)
    }

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        val controller = spot.selectedUnitController
        // The view is built only when the selected controller is a view controller and the spot is
        // ready; otherwise a NullPointerException with the message Not ready is thrown.
        if (controller is InneractiveAdViewUnitController && spot.isReady) {
            val view = RelativeLayout(request.getContext())
            view.setLayoutParams(request.getLayoutParams())
            controller.bindView(view)
            return view
        }
        throw NullPointerException("Not ready")
    }
}
