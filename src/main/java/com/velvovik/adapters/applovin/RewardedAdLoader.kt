/*
 * Creates MAX rewarded ads for the shared fullscreen loader logic and passes the user reward on to
 * the listener.
 */
package com.velvovik.adapters.applovin

import android.content.Context
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.impl.mediation.ads.MaxRewardedAdImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.sdk.AppLovinSdk

internal class RewardedAdLoader : FullscreenAdLoader(MaxAdFormat.REWARDED) {

    override fun createAd(
        context: Context,
        unitId: String
    ): MaxFullscreenAdImpl {
        // The same format serves as both the format and its label.
        val adFormat = MaxAdFormat.REWARDED
        return MaxRewardedAdImpl(
            unitId, adFormat, this,
            adFormat.label,
            AppLovinSdk.getInstance(context).getCoreSdk(),
            context
        )
    }

    /**
     * Only the event is forwarded, with this loader as the source; the reward amount and label are
     * not passed on.
     */
    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        listener?.onAdRewarded(this)
    }
}
