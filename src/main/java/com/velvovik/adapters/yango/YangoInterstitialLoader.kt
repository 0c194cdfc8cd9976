/*
 * Loads a Yandex interstitial for a mediation request and hands it over wrapped in
 * YangoInterstitialAd. The request's load listener is held from load until the first result clears
 * it, so isLoading is true while a load is pending. Unlike app-open loads, no orientation check is
 * made, and the Yandex loader is created once and reused.
 */
package com.velvovik.adapters.yango

import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.FullScreenAdRequest
import com.velvovik.mediation.core.MediationAdLoader
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader

internal class YangoInterstitialLoader : MediationAdLoader, InterstitialAdLoadListener {

    private var loader: InterstitialAdLoader? = null
    private var listener: FullScreenAdRequest? = null

    fun isLoading(): Boolean {
        return listener != null
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        listener?.notifyLoadError(error)
        listener = null
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        // A result with no held listener is dropped. Otherwise the listener is cleared before it
        // is notified.
        val loadListener = listener ?: return
        listener = null
        loadListener.onAdLoaded(YangoInterstitialAd(interstitialAd))
    }

    override fun load(request: MediationAdRequest) {
        // A new load replaces any held listener, so a pending result goes to the newest request.
        listener = request.loadListener
        val interstitialLoader = loader
            ?: InterstitialAdLoader(request.context).also { loader = it }

        interstitialLoader.loadAd(request.toAdRequest(), this)
    }
}
