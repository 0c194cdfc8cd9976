/*
 * Starts an app-open load as soon as it is constructed and turns the SDK result into either an
 * error or an AppOpenAdAdapter for the request. The request field is cleared on the first result,
 * so any later callback is ignored.
 */
package com.velvovik.adapters.google

import com.velvovik.adapters.google.core.AdapterHelper
import com.velvovik.adapters.google.core.AdapterListener
import com.velvovik.adapters.google.core.AdapterListenerHolder
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.FullScreenAdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class GoogleAppOpenLoader(request: FullScreenAdRequest) : AppOpenAd.AppOpenAdLoadCallback(),
    AdapterListenerHolder, AdLoadResult {

    private var request: FullScreenAdRequest? = request
    /**
     * Declared before init so its null initializer runs before buildAdRequest may set
     * adapterListener. Moving it below init would reset that listener to null.
     */
    private var callback: AdapterListener? = null

    override var adapterListener: AdapterListener?
        get() = callback
        set(listener) {
            callback = listener
        }

    init {
        AppOpenAd.load(
            request.context,
            request.unitId,
            AdMobHelper.buildAdRequest(request, this),
            this
        )
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        // Any pending load registered by buildAdRequest is removed by id before the error is
        // reported.
        adapterListener?.let { AdapterHelper.removePendingLoad(it.getId()) }
        request?.onError(AdMobHelper.toAdError(error))
        request = null
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        val request = request ?: return
        this.request = null
        val mediationAd = AppOpenAdAdapter(ad)
        mediationAd.setWrapper(
            AdapterHelper.applyLoadResult(mediationAd, this, ad.responseInfo, request)
        )
        request.onAdLoaded(mediationAd)
    }
}
