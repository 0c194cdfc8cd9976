/*
 * One instance serves a full-screen ad as its content callback, paid-event listener and reward
 * listener, forwarding each SDK event to the ad's mediation listener. Impressions and paid events
 * both go through AdMobHelper and can each end in onAdImpression, so the listener may hear of an
 * impression more than once per show.
 */
package com.velvovik.adapters.google

import ads.AdError2
import com.velvovik.adapters.google.wrapper.AdWrapper
import com.velvovik.mediation.core.MediationAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

class FullScreenAdListener(
    private val ad: MediationAd,
    private val wrapper: AdWrapper?
) : FullScreenContentCallback(),
    OnPaidEventListener,
    OnUserEarnedRewardListener {

    override fun onAdClicked() {
        ad.listener?.onAdClicked(ad)
    }

    override fun onAdDismissedFullScreenContent() {
        ad.listener?.onAdDismissed(ad)
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        // Errors in the checked domain keep their code and message. SDK codes 1 and 2 become
        // NOT_READY, 3 becomes code 13, and anything else becomes code 0 with the SDK message.
        val mediationError = if (error.domain == "com.velvovik") {
            AdError2(error.code, error.message)
        } else {
            when (error.code) {
                1, 2 -> AdError2.NOT_READY

                3 -> AdError2(13)

                else -> AdError2(0, error.message)
            }
        }
        ad.listener?.failAd(ad, mediationError)
    }

    override fun onAdImpression() {
        AdMobHelper.reportImpression(ad, wrapper)
    }

    override fun onAdShowedFullScreenContent() {
        ad.listener?.onShown(ad)
    }

    override fun onPaidEvent(value: AdValue) {
        AdMobHelper.updateRevenue(ad, value, wrapper)
    }

    override fun onUserEarnedReward(reward: RewardItem) {
        ad.listener?.onRewardEarned(ad)
    }
}
