/*
 * Starts an interstitial load as soon as it is constructed and serves as its own load callback and
 * adapter-listener holder. The request field is cleared on the first outcome. On success, the
 * interstitial is wrapped in GoogleInterstitialAd, given the wrapper built from its response info,
 * and handed to the request. On failure, the pending-load entry is removed and the request
 * receives the converted error.
 */
package com.velvovik.adapters.google

import com.velvovik.adapters.google.core.AdapterHelper
import com.velvovik.adapters.google.core.AdapterListener
import com.velvovik.adapters.google.core.AdapterListenerHolder
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.FullScreenAdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class GoogleInterstitialLoader(
    request: FullScreenAdRequest
) : InterstitialAdLoadCallback(), AdapterListenerHolder, AdLoadResult {

    private var request: FullScreenAdRequest? = request
    override var adapterListener: AdapterListener? = null

    init {
        InterstitialAd.load(
            request.context, request.unitId,
            AdMobHelper.buildAdRequest(request, this),
            this
        )
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        adapterListener?.let { AdapterHelper.removePendingLoad(it.getId()) }
        request?.onError(AdMobHelper.toAdError(error))
        request = null
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        // A success that arrives after the request was cleared, whether by an earlier success or a
        // failure, is ignored.
        val request = request ?: return
        this.request = null
        val mediationAd = GoogleInterstitialAd(ad)
        mediationAd.setWrapper(
            AdapterHelper.applyLoadResult(
                mediationAd, this,
                ad.responseInfo, request
            )
        )
        request.onAdLoaded(mediationAd)
    }
}
