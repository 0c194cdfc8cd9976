/*
 * Presents a loaded Google interstitial as a full-screen mediation ad. The loader attaches the
 * wrapper through setWrapper. showScreen installs a new FullScreenAdListener, which shares that
 * wrapper, as both the content callback and the paid-event callback, then shows the ad on the
 * listener's activity. destroy detaches the callback and releases the wrapper.
 */
package com.velvovik.adapters.google

import com.velvovik.adapters.google.wrapper.AdWrapper
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.ScreenAd
import com.google.android.gms.ads.interstitial.InterstitialAd

class GoogleInterstitialAd(
    private val interstitialAd: InterstitialAd
) : MediationAd(), ScreenAd {

    private var wrapper: AdWrapper? = null

    fun setWrapper(wrapper: AdWrapper?) {
        this.wrapper = wrapper
    }

    override fun destroy() {
        super.destroy()
        interstitialAd.fullScreenContentCallback = null
        wrapper?.destroy()
        wrapper = null
    }

    override fun showScreen(listener: MediationAdListener) {
        // With no activity available, nothing is shown and no callback is installed.
        val activity = listener.getActivity(this) ?: return
        val fullScreenListener = FullScreenAdListener(this, wrapper)
        interstitialAd.fullScreenContentCallback = fullScreenListener
        interstitialAd.onPaidEventListener = fullScreenListener
        interstitialAd.setImmersiveMode(true)
        interstitialAd.show(activity)
    }
}
