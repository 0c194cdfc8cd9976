/*
 * Routes IronSource demand-only interstitial and rewarded callbacks to the DemandOnlyAd registered
 * under the callback's instance id. createAd registers an ad before starting its load so that
 * callbacks can find it. The entry is removed on load failure, close, show failure, or when the ad
 * is destroyed. Rewarded callbacks reuse the interstitial handlers, except for the reward event.
 * Both formats therefore share one map, and an id can belong to only one live ad at a time.
 */
package com.velvovik.adapters.ironsource.demand

import com.velvovik.adapters.ironsource.mapIronSourceError
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.FullScreenAdRequest
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError
import java.util.concurrent.ConcurrentHashMap
import ads.AdError2

object DemandOnlyAdManager : ISDemandOnlyInterstitialListener,
    ISDemandOnlyRewardedVideoListener {

    // Active demand-only ads by instance id, the SDK reports callbacks by that id
    private val adsByUnitId = ConcurrentHashMap<String, DemandOnlyAd>()

    fun createAd(request: FullScreenAdRequest): AdLoadResult? {
        // A duplicate id is rejected. Example: a second request for an id whose ad is still
        // loading or showing gets this error and null, and the first ad is untouched.
        if (adsByUnitId.containsKey(request.unitId)) {
            request.onError(AdError2("The instance ID is already used"))
            return null
        }

        // Without an activity the load fails (code 13), nothing is registered and null is returned.
        val activity = request.requireActivity() ?: return null

        val ad = DemandOnlyAd(request)
        // Registered before load so callbacks produced by the load can find the ad.
        adsByUnitId[request.unitId] = ad
        ad.load(activity, request.unitId)
        return ad
    }

    /**
     * The two-argument remove deletes only when the id still maps to this exact ad. An old ad
     * destroyed after a new ad has reused its id therefore does not evict the new one.
     */
    fun removeAd(ad: DemandOnlyAd) = adsByUnitId.remove(ad.unitId, ad)

    override fun onInterstitialAdClicked(unitId: String?) {
        adsByUnitId[unitId]?.let { it.listener?.onAdClicked(it) }
    }

    override fun onInterstitialAdClosed(unitId: String?) {
        // Closing removes the entry, which frees the id for a new createAd.
        adsByUnitId.remove(unitId)?.let { it.listener?.onAdDismissed(it) }
    }

    override fun onInterstitialAdLoadFailed(unitId: String?, error: IronSourceError?) {
        adsByUnitId.remove(unitId)?.let {
            // A missing error object is reported as UNKNOWN, and the request is cleared so it
            // hears only one result.
            it.request?.onError(error?.mapIronSourceError() ?: AdError2.UNKNOWN)
            it.request = null
        }
    }

    override fun onInterstitialAdOpened(unitId: String?) {
        adsByUnitId[unitId]?.let { it.listener?.onAdImpression(it) }
    }

    /**
     * The entry stays in the map after ready, so later show, click and reward events can still be
     * routed.
     */
    override fun onInterstitialAdReady(unitId: String?) {
        adsByUnitId[unitId]?.let {
            it.request?.onAdLoaded(it)
            it.request = null
        }
    }

    /**
     * Show failure removes the entry; a missing error becomes NOT_READY.
     */
    override fun onInterstitialAdShowFailed(unitId: String?, error: IronSourceError?) {
        adsByUnitId.remove(unitId)?.let {
            it.listener?.onAdError(
                it,
                error?.mapIronSourceError() ?: AdError2.NOT_READY
            )
        }
    }

    /**
     * Each rewarded callback below delegates to its interstitial counterpart, since both formats
     * share the same map and handling.
     */
    override fun onRewardedVideoAdClicked(unitId: String?) {
        onInterstitialAdClicked(unitId)
    }

    override fun onRewardedVideoAdClosed(unitId: String?) {
        onInterstitialAdClosed(unitId)
    }

    override fun onRewardedVideoAdLoadFailed(unitId: String?, error: IronSourceError?) {
        onInterstitialAdLoadFailed(unitId, error)
    }

    /**
     * A rewarded load success is handled exactly like an interstitial ready event.
     */
    override fun onRewardedVideoAdLoadSuccess(unitId: String?) {
        onInterstitialAdReady(unitId)
    }

    override fun onRewardedVideoAdOpened(unitId: String?) {
        onInterstitialAdOpened(unitId)
    }

    override fun onRewardedVideoAdRewarded(unitId: String?) {
        // The reward lookup does not remove the entry, so the close event that follows still finds
        // the ad.
        adsByUnitId[unitId]?.let { it.listener?.onAdRewarded(it) }
    }

    override fun onRewardedVideoAdShowFailed(unitId: String?, error: IronSourceError?) {
        onInterstitialAdShowFailed(unitId, error)
    }
}
