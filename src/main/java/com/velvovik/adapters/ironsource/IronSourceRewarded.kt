/*
 * Loads one LevelPlay rewarded ad for a full-screen request and shows it through a mediation
 * listener. Construction registers the request, creates the ad with a bid floor when the cost is
 * positive, and starts loading. The first load callback consumes the request; success also
 * resolves a core ad kept for impression and ad info updates. showScreen needs an activity,
 * subscribes to global impression data, passes the user id to LevelPlay and then shows the ad;
 * destroy removes the subscription. Clicks, display failures, closes and rewards are forwarded to
 * the inherited listener when one is set.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.adapters.ironsource.core.IronSourceAdapterRegistry
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.FullScreenAdRequest
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.ScreenAd
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.internal.services.ServiceLocator

class IronSourceRewarded(request: FullScreenAdRequest) : MediationAd(), AdLoadResult, ScreenAd,
    LevelPlayRewardedAdListener, LevelPlayImpressionDataListener {

    private var request: FullScreenAdRequest? = request
    private var coreAd: CoreAd? = null
    private var auctionId = ""

    private val rewardedAd: LevelPlayRewardedAd

    init {
        IronSourceAdapterRegistry.registerAdapter(request)
        // Only a positive cost sets a floor; otherwise the ad is built from the unit id alone.
        rewardedAd = if (request.costPerMille > 0.0) {
            LevelPlayRewardedAd(
                request.unitId,
                LevelPlayRewardedAd.Config.Builder()
                    .setBidFloor(request.costPerMille)
                    .build()
            )
        } else {
            LevelPlayRewardedAd(request.unitId)
        }
        rewardedAd.setListener(this)
        rewardedAd.setImpressionDataListener(this)
        rewardedAd.loadAd()
    }

    override fun destroy() {
        super.destroy()
        LevelPlay.removeImpressionDataListener(this)
        coreAd = null
    }

    override fun showScreen(listener: MediationAdListener) {
        // Without an activity nothing happens: no open event, no subscription and no show.
        val activity = listener.getActivity(this) ?: return
        // This global subscription is added at show time and removed in destroy, in addition to
        // the per-ad listener set in init.
        LevelPlay.addImpressionDataListener(this)
        listener.onAdOpened(this)
        // The user id from settings is passed to LevelPlay only when it is non-null, and always
        // before showAd.
        ServiceLocator.settings.userId?.let(LevelPlay::setDynamicUserId)
        // Any throwable while reading the placement is swallowed and null is passed to showAd
        // instead.
        val placement = try {
            listener.placement
        } catch (e: Throwable) {
            null
        }
        rewardedAd.showAd(activity, placement)
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener?.onAdClicked(this)
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        listener?.onAdError(this, error.mapAdError())
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        // The auction id is refreshed on every info change, not only on load.
        auctionId = adInfo.auctionId
        applyAdInfo(adInfo, coreAd)
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        listener?.onAdDismissed(this)
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        // The error reaches the request only while it is still pending; clearing it afterwards
        // makes later failures no-ops.
        request?.onError(error.mapAdError())
        request = null
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        // The auction id is recorded even if the request was already consumed.
        val request = this.request ?: return
        this.request = null
        // The core ad is resolved before onAdLoaded so that later impressions and ad info updates
        // use it.
        coreAd = IronSourceAdapterRegistry.resolveCoreAd(this, request, adInfo)
        request.onAdLoaded(this)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        applyImpressionData(impressionData, coreAd)
    }

    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
        // Only the reward event is forwarded; the reward and ad info are not passed on.
        listener?.onAdRewarded(this)
    }
}
