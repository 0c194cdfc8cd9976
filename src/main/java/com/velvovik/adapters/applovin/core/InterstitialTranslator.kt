/*
 * Adapts core interstitial events to MAX interstitial listener callbacks and passes a floor price
 * to BaseAdapter. The bridge drives loading and failure through onAdLoaded and onLoadFailed, and
 * display events arrive through the other overrides. setListener must run before any events are
 * expected, because each forward is skipped while no listener is set.
 */
package com.velvovik.adapters.applovin.core

import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.CoreAd
import com.velvovik.sdk.AdFormat

/**
 * Forwards core interstitial events to the MAX interstitial listener; all calls are no-ops after
 * release clears the listener.
 */
internal class InterstitialTranslator(floor: Double) : BaseAdapter(AdFormat.INTERSTITIAL, floor) {

    private var listener: MaxInterstitialAdapterListener? = null

    override fun onLoadFailed(error: MaxAdapterError) {
        listener?.onInterstitialAdLoadFailed(error)
    }

    override fun onAdLoaded(request: MediationAdRequest, ad: CoreAd) {
        // The base class runs first, before MAX is told that the ad has loaded.
        super.onAdLoaded(request, ad)
        listener?.onInterstitialAdLoaded(createExtras(ad))
    }

    override fun onShown(ad: CoreAd) {
        listener?.onInterstitialAdDisplayed(createExtras(ad))
    }

    /**
     * Impressions are not forwarded to MAX.
     */
    override fun onAdImpression(ad: CoreAd) {
    }

    override fun onDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?) {
        listener?.onInterstitialAdDisplayFailed(error, extraInfo)
    }

    override fun onAdDismissed(ad: CoreAd) {
        listener?.onInterstitialAdHidden()
    }

    override fun onAdClicked(ad: CoreAd) {
        listener?.onInterstitialAdClicked()
    }

    override fun release() {
        super.release()
        listener = null
    }

    fun setListener(listener: MaxInterstitialAdapterListener?) {
        this.listener = listener
    }
}
