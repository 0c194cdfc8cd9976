/*
 * Rewarded screen ad that decides when to grant a reward and can fall back to loading an
 * interstitial when rewarded content fails. adState tracks whether the ad is idle, rewarded or
 * auto-filled, and updateFormat maps that state to the format passed on to the base class.
 * onAdsFinished grants the reward through grantReward, which posts an event from the tracker's
 * services and calls the listeners. Remote configuration read in selectLoader can switch the
 * interstitial fallback on or off.
 */
package com.velvovik.internal.content.screen

import android.content.Context
import android.util.Log
import ads.AdError2
import com.velvovik.internal.content.AdUnitParams
import com.velvovik.internal.content.ImpressionTracker
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.core.CoreAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainThread
import com.velvovik.sdk.screen.RewardListener
import cas.SdkVersions
import java.util.concurrent.atomic.AtomicBoolean

internal class RewardedScreenAd(context: Context, casId: String) : ScreenAd(context, casId, AdFormat.REWARDED) {

    @JvmField
    var debugName: String? = null
    @JvmField
    var rewardListener: RewardListener? = null
    @JvmField
    var adState = AD_STATE_IDLE
    @JvmField
    var extraFillEnabled: Boolean? = null
    @JvmField
    val rewardEarned = AtomicBoolean()

    override fun getDebugName(): String? {
        return debugName
    }

    override fun onRewardEarned(ad: CoreAd) {
        rewardEarned.set(true)
    }

    override fun onAdsFinished(ad: CoreAd) {
        val impressionTracker = impressionTracker
        if (impressionTracker != null) {
            // A reward is granted when the ad reported one or the state is rewarded; otherwise
            // only when the source's always_reward_user setting is 1. Nothing is granted without
            // an impression tracker.
            if (rewardEarned.get() || adState == AD_STATE_REWARDED) {
                grantReward(impressionTracker, ad)
            } else {
                val settings = (ad.extras as? AdUnitParams)?.source?.settings
                if (settings?.getParameterInt("always_reward_user", 0) == 1) {
                    if (AdLog.isDebug(this, 3)) {
                        AdLog.log(this, "${ad.sourceName}: Remote config allows rewarding the user", 3)
                    }
                    grantReward(impressionTracker, ad)
                }
            }
        }
        super.onAdsFinished(ad)
    }

    fun grantReward(impressionTracker: ImpressionTracker, ad: CoreAd) {
        // Returns early when flag 4 is set on the tracker, so no event is posted and no listener
        // is called.
        if (impressionTracker.isFlagSet(4)) return
        if (AdLog.isDebug(this, 2)) {
            AdLog.log(this, "${ad.sourceName}: User Earned Reward", 2)
        }
        val event = impressionTracker.mainSource.services.createEvent(5)
        if (event != null) {
            event.handle(impressionTracker, null)
            MainThread.post(event)
        }
        // Listener exceptions are logged at level 6 and not rethrown, so onAdsFinished still
        // reaches super.
        try {
            rewardListener?.onReward(impressionTracker)
            adEventListener?.onRewarded()
        } catch (e: Throwable) {
            AdLog.log(this, "On User earned reward ${Log.getStackTraceString(e)}", 6)
        }
    }

    override fun updateFormat(format: AdFormat) {
        // adState is then overwritten with the chosen format's id, so later checks against the
        // state constants compare against that id.
        val resultFormat = when (adState) {
            AD_STATE_REWARDED  -> AdFormat.REWARDED
            AD_STATE_AUTO_FILL -> AdFormat.INTERSTITIAL
            else               -> format
        }
        adState = resultFormat.id
        super.updateFormat(resultFormat)
    }

    /**
     * Rewarded ads report no minimum-interval wait before showing.
     */
    override fun getTimeout(): Int {
        return 0
    }

    override fun onContentError(error: AdError2) {
        // The fallback happens once: after the switch to AD_STATE_AUTO_FILL a second error goes to
        // super. Error code 9 never triggers it, and a null extraFillEnabled uses the SDK default.
        if (adState == AD_STATE_IDLE && error.code != 9) {
            if (extraFillEnabled ?: SdkVersions.defaultExtraFill) {
                AdLog.log(this, "Try load Interstitial Ad for Rewarded", 4)
                adState = AD_STATE_AUTO_FILL
                loadMode = 3
                loadAd(null, 3)
                return
            }
        }
        super.onContentError(error)
    }

    override fun selectLoader(mainAdapter: MainAdAdapter) {
        super.selectLoader(mainAdapter)
        if (mainAdapter.isInitialized) {
            // Only a present value overrides; a missing parameter keeps extraFillEnabled as it
            // was.
            mainAdapter.config.getParameterBoolean("rewarded_extra_fill")?.let {
                extraFillEnabled = it
                AdLog.log(this, "Extra fill interstitial ad enabled = $it by remote configuration", 3)
            }
        }
    }

    override fun onAdShowFailed(error: AdError2) {
        if (adState == AD_STATE_REWARDED) {
            // An interstitial filled in for rewarded reports the failure with the
            // interstitial format, then the rewarded format is restored.
            request.format = AdFormat.INTERSTITIAL
            request.notifyLoadResult(this, error)
            request.format = AdFormat.REWARDED
        } else {
            request.notifyLoadResult(this, error)
        }
    }

    public override fun clearAd(withListener: Boolean) {
        // The reward listener is dropped after the base clear, so a later grantReward finds none
        // unless one is set again.
        super.clearAd(withListener)
        rewardListener = null
    }

    companion object {
        private const val AD_STATE_IDLE = 2
        private const val AD_STATE_AUTO_FILL = 7
        private const val AD_STATE_REWARDED = 1
    }
}
