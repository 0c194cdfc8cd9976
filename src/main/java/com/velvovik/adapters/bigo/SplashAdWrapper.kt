/*
 * Adapts a loaded Bigo SplashAd to MediationAd and ScreenAd. showScreen rejects an expired splash
 * with NOT_READY on the caller's listener. Otherwise it registers this wrapper and shows the
 * splash, after which SDK click, error, impression, open, skip and finish events are forwarded to
 * the inherited listener, with errors converted through toCASError.
 */
package com.velvovik.adapters.bigo

import ads.AdError2
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.ScreenAd
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.SplashAd
import sg.bigo.ads.api.SplashAdInteractionListener

/**
 * Wraps a Bigo splash ad, treating a skip or the splash's natural end as the close event.
 */
internal class SplashAdWrapper(private val splashAd: SplashAd) : MediationAd(), ScreenAd,
    SplashAdInteractionListener {

    override fun destroy() {
        super.destroy()
        // The SDK splash is released after the base cleanup has run.
        splashAd.destroy()
    }

    override fun isExpired(): Boolean {
        return super.isExpired() || splashAd.isExpired
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    /**
     * Left empty, so close is reported once, through onAdSkipped or onAdFinished.
     */
    override fun onAdClosed() {
    }

    override fun onAdError(error: AdError) {
        listener?.onAdError(this, error.toCASError())
    }

    override fun onAdFinished() {
        listener?.onAdClosed(this)
    }

    override fun onAdImpression() {
        listener?.onAdImpression(this)
    }

    override fun onAdOpened() {
        listener?.onAdOpened(this)
    }

    override fun onAdSkipped() {
        listener?.onAdClosed(this)
    }

    override fun showScreen(listener: MediationAdListener) {
        // Expiry is checked before registration, so an expired splash never forwards any SDK
        // event.
        if (splashAd.isExpired) {
            listener.onAdError(this, AdError2.NOT_READY)
            return
        }
        splashAd.setAdInteractionListener(this)
        splashAd.show(listener.contextService.context)
    }
}
