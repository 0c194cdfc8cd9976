/*
 * Loads a rewarded ad from a bid response through the ironSource rewarded loader and shows it on
 * demand. It follows the same steps as the bid interstitial: the constructor starts the load, the
 * loader callback reports once to the request, and showScreen attaches this object as listener
 * only when the ad is ready and an activity exists. It adds two things. isExpired also counts an
 * ad that is not ready as expired, and earned-reward events are forwarded separately from
 * dismissal.
 */
package com.velvovik.adapters.ironsource.demand

import com.velvovik.adapters.ironsource.mapIronSourceError
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.FullScreenAdRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.ScreenAd
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.rewarded.RewardedAd
import com.unity3d.ironsourceads.rewarded.RewardedAdListener
import com.unity3d.ironsourceads.rewarded.RewardedAdLoader
import com.unity3d.ironsourceads.rewarded.RewardedAdLoaderListener
import com.unity3d.ironsourceads.rewarded.RewardedAdRequest
import ads.AdError2

class BidRewardedAd(
    request: FullScreenAdRequest,
    bidResponse: String
) : MediationAd(), ScreenAd, AdLoadResult, RewardedAdLoaderListener, RewardedAdListener {

    private var rewardedAd: RewardedAd? = null
    /**
     * Cleared after the first load callback so the request is told the outcome at most once.
     */
    private var request: FullScreenAdRequest? = request

    init {
        val adRequest = RewardedAdRequest.Builder(request.unitId, bidResponse)
            .build()
        RewardedAdLoader.loadAd(adRequest, this)
    }

    override fun showScreen(listener: MediationAdListener) {
        val ad = rewardedAd
        // NOT_READY is reported when no ad has loaded, it was destroyed, or the SDK says it cannot
        // be shown.
        if (ad == null || !ad.isReadyToShow) {
            listener.onAdError(this, AdError2.NOT_READY)
            return
        }
        // With no activity it returns without notifying the listener.
        val activity = listener.getActivity(this) ?: return
        ad.setListener(this)
        ad.show(activity)
        listener.onAdOpened(this)
    }

    override fun isExpired(): Boolean {
        // The != true treats a null ad as not ready. For example, before onRewardedAdLoaded runs,
        // rewardedAd is null, the safe call yields null, and the method returns true even if the
        // base check returns false.
        return super.isExpired() || rewardedAd?.isReadyToShow != true
    }

    override fun destroy() {
        super.destroy()
        val ad = rewardedAd
        if (ad != null) {
            // The field is nulled first, so repeated destroy calls do nothing, and afterwards
            // isExpired returns true.
            rewardedAd = null
            ad.setListener(null)
            ad.destroy()
        }
    }

    override fun onRewardedAdClicked(rewardedAd: RewardedAd) {
        listener?.onAdClicked(this)
    }

    override fun onRewardedAdDismissed(rewardedAd: RewardedAd) {
        listener?.onAdDismissed(this)
    }

    override fun onRewardedAdFailedToShow(rewardedAd: RewardedAd, error: IronSourceError) {
        listener?.onAdError(this, error.mapIronSourceError())
    }

    override fun onRewardedAdLoaded(rewardedAd: RewardedAd) {
        this.rewardedAd = rewardedAd
        creativeId = rewardedAd.adInfo.adId
        request?.onAdLoaded(this)
        request = null
    }

    override fun onRewardedAdLoadFailed(error: IronSourceError) {
        request?.onError(error.mapIronSourceError())
        request = null
    }

    override fun onRewardedAdShown(rewardedAd: RewardedAd) {
        listener?.onAdImpression(this)
    }

    /**
     * The reward is reported as its own event; onRewardedAdDismissed sends the dismissal
     * separately.
     */
    override fun onUserEarnedReward(rewardedAd: RewardedAd) {
        listener?.onAdRewarded(this)
    }
}
