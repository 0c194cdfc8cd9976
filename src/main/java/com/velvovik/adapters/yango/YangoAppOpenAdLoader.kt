/*
 * Loads a Yandex app-open ad for a mediation request and hands it over wrapped in YangoAppOpenAd.
 * The request's load listener is held from load until the first result clears it, so isLoading is
 * true while a load is pending. The Yandex loader is created on first use and reused for later
 * loads.
 */
package com.velvovik.adapters.yango

import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.FullScreenAdRequest
import com.velvovik.mediation.core.MediationAdLoader
import com.yandex.mobile.ads.appopenad.AppOpenAd
import com.yandex.mobile.ads.appopenad.AppOpenAdLoadListener
import com.yandex.mobile.ads.appopenad.AppOpenAdLoader
import com.yandex.mobile.ads.common.AdRequestError

internal class YangoAppOpenAdLoader : MediationAdLoader, AppOpenAdLoadListener {

    private var loader: AppOpenAdLoader? = null
    private var listener: FullScreenAdRequest? = null

    fun isLoading(): Boolean {
        return listener != null
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        listener?.notifyLoadError(error)
        listener = null
    }

    override fun onAdLoaded(appOpenAd: AppOpenAd) {
        val loadListener = listener ?: return
        // Cleared before notifying, so the held listener receives only one result.
        listener = null
        loadListener.onAdLoaded(YangoAppOpenAd(appOpenAd))
    }

    override fun load(request: MediationAdRequest) {
        // In landscape, checkPortraitOnly has already reported the error, and no listener is
        // stored.
        if (!request.checkPortraitOnly()) return

        listener = request.loadListener

        val appOpenLoader = loader ?: AppOpenAdLoader(request.context).also { loader = it }
        appOpenLoader.loadAd(request.toAdRequest(), this)
    }
}
