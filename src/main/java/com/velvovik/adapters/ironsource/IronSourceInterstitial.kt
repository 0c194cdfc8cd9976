/*
 * Loads one LevelPlay interstitial for a full-screen request and shows it through a mediation
 * listener. Construction registers the request, creates the ad with a bid floor when the cost is
 * positive, and starts loading. The first load callback consumes the request, so success or
 * failure is reported once; success also resolves a core ad kept for impression and ad info
 * updates. showScreen needs an activity from the listener and subscribes to global impression data
 * before showing; destroy removes that subscription. Other LevelPlay callbacks are forwarded to
 * the inherited listener when one is set.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.adapters.ironsource.core.IronSourceAdapterRegistry
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.FullScreenAdRequest
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.ScreenAd
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

class IronSourceInterstitial(request: FullScreenAdRequest) : MediationAd(),
    ScreenAd,
    AdLoadResult,
    LevelPlayInterstitialAdListener,
    LevelPlayImpressionDataListener {

    private var request: FullScreenAdRequest? = request
    private var coreAd: CoreAd? = null

    private val interstitialAd: LevelPlayInterstitialAd

    init {
        IronSourceAdapterRegistry.registerAdapter(request)
        // Only a positive cost sets a floor; otherwise the ad is built from the unit id alone.
        interstitialAd = if (request.costPerMille > 0.0) {
            LevelPlayInterstitialAd(
                request.unitId,
                LevelPlayInterstitialAd.Config.Builder()
                    .setBidFloor(request.costPerMille)
                    .build()
            )
        } else {
            LevelPlayInterstitialAd(request.unitId)
        }
        interstitialAd.setListener(this)
        interstitialAd.setImpressionDataListener(this)
        interstitialAd.loadAd()
    }

    override fun destroy() {
        super.destroy()
        LevelPlay.removeImpressionDataListener(this)
        coreAd = null
    }

    override fun showScreen(listener: MediationAdListener) {
        // Without an activity nothing happens: no open event, no impression subscription and no
        // show.
        val activity = listener.getActivity(this) ?: return
        // This global subscription is added at show time and removed in destroy, in addition to
        // the per-ad listener set in init.
        LevelPlay.addImpressionDataListener(this)
        listener.onAdOpened(this)
        // Any throwable while reading the placement is swallowed and null is passed to showAd
        // instead.
        val placement = try {
            listener.placement
        } catch (e: Throwable) {
            null
        }

        interstitialAd.showAd(activity, placement)
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener?.onAdClicked(this)
    }
    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        applyImpressionData(impressionData, coreAd)
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {}

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        listener?.onAdError(this, error.mapAdError())
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        // Ad info updates go through applyAdInfo, which uses the core ad only once onAdLoaded has
        // resolved it.
        applyAdInfo(adInfo, coreAd)
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        listener?.onAdDismissed(this)
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        val request = this.request ?: return
        this.request = null
        // The registration for this unit id is released before the error reaches the request.
        IronSourceAdapterRegistry.releaseAdapter(request.unitId)
        request.onError(error.mapAdError())
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        val request = this.request ?: return
        this.request = null
        // The core ad is resolved before onAdLoaded so that later impressions and ad info updates
        // use it.
        coreAd = IronSourceAdapterRegistry.resolveCoreAd(this, request, adInfo)
        request.onAdLoaded(this)
    }
}
