/*
 * Loads native ads through a single SDK loader, created from the first request's context and
 * reused afterwards. The request's native callback is kept until the SDK reports failure or
 * success. A loaded ad is then wrapped in a YangoNativeAd and passed to that callback.
 */
package com.velvovik.adapters.yango

import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationNativeCallback
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener
import com.yandex.mobile.ads.nativeads.NativeAdLoader

class YangoNativeAdLoader : MediationAdLoader, NativeAdLoadListener {

    /**
     * Cleared on either outcome, so hasPendingRequest is true only between load and a result.
     */
    private var callback: MediationNativeCallback? = null

    private var loader: NativeAdLoader? = null

    val hasPendingRequest get() = callback != null

    override fun load(request: MediationAdRequest) {
        // Calling load again before a result replaces the earlier callback, so only the latest
        // request is answered.
        callback = request.asNativeRequest()
        val currentLoader = loader ?: NativeAdLoader(request.context).also {
            loader = it
        }
        currentLoader.loadAd(request.toAdRequest(), this)
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        callback?.notifyLoadError(error)
        callback = null
    }

    override fun onAdLoaded(nativeAd: NativeAd) {
        // A result that arrives with no pending callback is dropped.
        val callback = callback ?: return
        this.callback = null
        callback.onAdLoaded(YangoNativeAd(nativeAd, callback.getContext()))
    }
}
