/*
 * Adapts a loaded Bigo InterstitialAd to the mediation MediationAd and ScreenAd types. It forwards
 * each SDK interaction event (click, close, error, impression, open) to the inherited listener,
 * converting errors through toCASError. showScreen is the entry point: it refuses an expired ad,
 * and otherwise registers this wrapper for SDK events and shows the ad.
 */
package com.velvovik.adapters.bigo

import ads.AdError2
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.ScreenAd
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener
import sg.bigo.ads.api.InterstitialAd

internal class InterstitialAdWrapper(private val interstitialAd: InterstitialAd) : MediationAd(),
    AdInteractionListener, ScreenAd {

    override fun destroy() {
        super.destroy()
        interstitialAd.destroy()
    }

    override fun isExpired(): Boolean {
        return super.isExpired() || interstitialAd.isExpired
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

    override fun showScreen(listener: MediationAdListener) {
        // An expired ad is reported as NOT_READY to the caller's listener and is never shown or
        // registered for events.
        if (interstitialAd.isExpired) {
            listener.onAdError(this, AdError2.NOT_READY)
            return
        }
        interstitialAd.setAdInteractionListener(this)
        interstitialAd.show(listener.contextService.context)
    }
}
