/*
 * Wraps a loaded RewardedAd as a full-screen mediation ad. The loader attaches the wrapper,
 * showScreen wires a new FullScreenAdListener for content, paid and reward events, and destroy
 * detaches the callback and releases the wrapper.
 */
package com.velvovik.adapters.google

import com.velvovik.adapters.google.wrapper.AdWrapper
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.ScreenAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.velvovik.internal.services.ServiceLocator

class RewardedAdAdapter(
    private val rewardedAd: RewardedAd
) : MediationAd(), ScreenAd {

    private var wrapper: AdWrapper? = null

    fun setWrapper(wrapper: AdWrapper?) {
        this.wrapper = wrapper
    }

    override fun destroy() {
        super.destroy()
        rewardedAd.fullScreenContentCallback = null
        wrapper?.destroy()
        wrapper = null
    }

    override fun showScreen(listener: MediationAdListener) {
        val activity = listener.getActivity(this) ?: return
        val adListener = FullScreenAdListener(this, wrapper)
        rewardedAd.fullScreenContentCallback = adListener
        rewardedAd.onPaidEventListener = adListener

        // Build ServerSideVerification Options
        try {
            // Verification options are set only when the listener supplies custom data, and a
            // missing user id is sent as an empty string. Any exception while building them is
            // swallowed, so the ad still shows without them.
            val customData = listener.customData
            if (customData != null) {
                val serverSideVerificationOptions = ServerSideVerificationOptions.Builder()
                    .setCustomData(customData)
                    .setUserId(ServiceLocator.settings.userId ?: "")
                    .build()
                rewardedAd.setServerSideVerificationOptions(serverSideVerificationOptions)
            }
        } catch (ignored: Throwable) {
        }
        rewardedAd.setImmersiveMode(true)
        // The same listener is passed to show, so reward events reach onRewardEarned.
        rewardedAd.show(activity, adListener)
    }
}
