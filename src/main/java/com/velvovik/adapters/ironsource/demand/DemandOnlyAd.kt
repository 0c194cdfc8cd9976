/*
 * Represents one demand-only full-screen ad, rewarded or interstitial by request format, loaded
 * and shown through the static IronSource demand-only calls keyed by unitId. Both load and show
 * register DemandOnlyAdManager as the SDK listener, so every callback goes through that manager,
 * which finds this ad by unitId. load sets unitId, which showScreen and removeAd rely on, and
 * destroy unregisters the ad from the manager.
 */
package com.velvovik.adapters.ironsource.demand

import android.app.Activity
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.FullScreenAdRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.ScreenAd
import com.velvovik.sdk.AdFormat
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource
import ads.AdError2

class DemandOnlyAd(request: FullScreenAdRequest) : MediationAd(), ScreenAd {

    /**
     * Any format other than REWARDED takes the interstitial path.
     */
    private val isRewarded = request.format == AdFormat.REWARDED

    /**
     * Public so DemandOnlyAdManager can deliver the load result and then clear it.
     */
    var request: FullScreenAdRequest? = request

    override fun showScreen(listener: MediationAdListener) {
        // Before showing, the SDK's context provider is given the current activity, when one
        // exists.
        listener.contextService.currentActivity()?.let {
            ContextProvider.getInstance().updateActivity(it)
        }

        if (isRewarded) {
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(unitId)) {
                // The SDK-wide listener is set to the manager again before the show, so show
                // events are routed by unitId.
                IronSource.setISDemandOnlyRewardedVideoListener(DemandOnlyAdManager)
                IronSource.showISDemandOnlyRewardedVideo(unitId)
                return
            }
        } else {
            if (IronSource.isISDemandOnlyInterstitialReady(unitId)) {
                IronSource.setISDemandOnlyInterstitialListener(DemandOnlyAdManager)
                IronSource.showISDemandOnlyInterstitial(unitId)
                return
            }
        }

        // Reached only when the SDK reports the ad for this unitId as not available.
        listener.onAdError(this, AdError2.NOT_READY)
    }

    fun load(activity: Activity, unitId: String) {
        this.unitId = unitId
        if (isRewarded) {
            IronSource.setISDemandOnlyRewardedVideoListener(DemandOnlyAdManager)
            IronSource.loadISDemandOnlyRewardedVideo(activity, unitId)
        } else {
            IronSource.setISDemandOnlyInterstitialListener(DemandOnlyAdManager)
            IronSource.loadISDemandOnlyInterstitial(activity, unitId)
        }
    }

    override fun destroy() {
        super.destroy()

        // removeAd removes the map entry only if it still points to this instance.
        DemandOnlyAdManager.removeAd(this)
    }
}
