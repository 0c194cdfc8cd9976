/*
 * Adapts a loaded Bigo RewardVideoAd to MediationAd and ScreenAd. It forwards each SDK event,
 * including the reward callback, to the inherited listener, converting errors through toCASError.
 * showScreen rejects an expired ad with NOT_READY; otherwise it registers this wrapper before
 * showing the ad, so no SDK event is forwarded before showScreen runs.
 */
package com.velvovik.adapters.bigo

import ads.AdError2
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.ScreenAd
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.RewardAdInteractionListener
import sg.bigo.ads.api.RewardVideoAd

internal class RewardVideoAdWrapper(private val rewardVideoAd: RewardVideoAd) : MediationAd(),
    RewardAdInteractionListener, ScreenAd {

    override fun destroy() {
        super.destroy()
        rewardVideoAd.destroy()
    }

    override fun isExpired(): Boolean {
        return super.isExpired() || rewardVideoAd.isExpired
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdClosed() {
        listener?.onAdClosed(this)
    }

    override fun onAdError(error: AdError) {
        listener?.onAdError(this, error.toCASError())
    }

    override fun onAdImpression() {
        listener?.onAdImpression(this)
    }

    override fun onAdOpened() {
        listener?.onAdOpened(this)
    }

    override fun onAdRewarded() {
        // The reward is reported as its own event, separate from onAdClosed.
        listener?.onAdRewarded(this)
    }

    override fun showScreen(listener: MediationAdListener) {
        // When the ad has expired, the error goes to the caller's listener and the SDK ad is
        // neither registered nor shown.
        if (rewardVideoAd.isExpired) {
            listener.onAdError(this, AdError2.NOT_READY)
            return
        }
        rewardVideoAd.setAdInteractionListener(this)
        rewardVideoAd.show(listener.contextService.context)
    }
}
