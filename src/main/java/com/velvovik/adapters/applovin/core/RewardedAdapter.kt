/*
 * Forwards core rewarded ad callbacks to the MAX rewarded listener and decides whether to reward.
 * Earning a reward during the show sets a flag. On dismissal, a set flag makes the user get the
 * registry's default reward before the hidden callback. The flag is reset on every load.
 */
package com.velvovik.adapters.applovin.core

import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.CoreAd
import com.velvovik.sdk.AdFormat

internal class RewardedAdapter(price: Double) : BaseAdapter(AdFormat.REWARDED, price) {

    private var listener: MaxRewardedAdapterListener? = null
    /**
     * Set by onRewardEarned and read on hide. It decides whether the user is rewarded.
     */
    private var rewarded = false

    override fun onAdLoaded(request: MediationAdRequest, ad: CoreAd) {
        super.onAdLoaded(request, ad)
        // Reset after the base call, so a new load starts unrewarded even if an earlier show set
        // the flag.
        rewarded = false
        listener?.onRewardedAdLoaded(createExtras(ad))
    }

    override fun onShown(ad: CoreAd) {
        listener?.onRewardedAdDisplayed(createExtras(ad))
    }

    override fun onAdClicked(ad: CoreAd) {
        listener?.onRewardedAdClicked()
    }

    override fun onRewardEarned(ad: CoreAd) {
        rewarded = true
    }

    /**
     * The reward is sent before onRewardedAdHidden. With no listener, neither callback is sent and
     * the flag stays as it was.
     */
    override fun onAdDismissed(ad: CoreAd) {
        val listener = listener ?: return
        if (rewarded) {
            listener.onUserRewarded(CoreAdapterRegistry.defaultReward)
        }
        listener.onRewardedAdHidden()
    }

    override fun release() {
        super.release()
        this.listener = null
    }

    override fun onLoadFailed(error: MaxAdapterError) {
        listener?.onRewardedAdLoadFailed(error)
    }

    override fun onDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?) {
        listener?.onRewardedAdDisplayFailed(error, extraInfo)
    }

    fun setListener(listener: MaxRewardedAdapterListener?) {
        this.listener = listener
    }
}
