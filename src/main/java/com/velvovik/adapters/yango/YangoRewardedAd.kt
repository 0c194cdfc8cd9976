/*
 * Wraps a loaded SDK rewarded ad as a mediation screen ad. Showing it registers this object as the
 * SDK's event listener. After that, each click, dismissal, show failure, impression, shown event
 * and reward is passed on to the mediation listener.
 */
package com.velvovik.adapters.yango

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.ScreenAd
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import ads.AdError2

class YangoRewardedAd(
    private val rewardedAd: RewardedAd
) : MediationAd(), ScreenAd, RewardedAdEventListener {

    init {
        creativeId = rewardedAd.adInfo.extractCreativeId()
    }

    override fun showScreen(listener: MediationAdListener) {
        // If the listener supplies no activity, nothing is shown and no event listener is
        // registered.
        val activity = listener.getActivity(this) ?: return
        // Registering before show() routes events raised while showing to this object.
        rewardedAd.setAdEventListener(this)
        rewardedAd.show(activity)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdDismissed() {
        listener?.onAdDismissed(this)
    }

    override fun onAdFailedToShow(adError: AdError) {
        listener?.onAdError(this, AdError2(0, adError.description))
    }

    override fun onAdImpression(data: ImpressionData?) {
        reportImpressionData(data)
    }

    override fun onAdShown() {
        listener?.onShown(this)
    }

    override fun onRewarded(reward: Reward) {
        // The Reward's contents are not forwarded; the listener learns only that a reward was
        // earned.
        listener?.onAdRewarded(this)
    }
}
