/*
 * Keeps the interstitial load and close callbacks, where isCustom yields a reward, and shows
 * through the rewarded call instead.
 */
package com.velvovik.adapters.ysonetwork

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.RewardedAdRequest
import com.ysocorp.ysonetwork.YsoNetwork

class YsoRewardedAdapter(
    request: RewardedAdRequest
) : YsoInterstitialAdapter(request) {

    override fun showScreen(listener: MediationAdListener) {
        val activity = listener.getActivity(this) ?: return
        YsoNetwork.rewardedShow(unitId, this, activity)
    }
}
