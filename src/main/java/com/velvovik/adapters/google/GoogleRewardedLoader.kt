/*
 * Starts a rewarded-ad load on construction and delivers the first SDK result to the request,
 * either as an error or as a RewardedAdAdapter carrying the wrapper from the load result. The
 * request is then cleared, so later callbacks do nothing.
 */
package com.velvovik.adapters.google

import com.velvovik.adapters.google.core.AdapterHelper
import com.velvovik.adapters.google.core.AdapterListener
import com.velvovik.adapters.google.core.AdapterListenerHolder
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.FullScreenAdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class GoogleRewardedLoader(request: FullScreenAdRequest) : RewardedAdLoadCallback(), AdapterListenerHolder, AdLoadResult {

    private var request: FullScreenAdRequest? = request
    /**
     * Must stay above init, because buildAdRequest can set adapterListener during init and a later
     * null initializer would overwrite it.
     */
    private var callback: AdapterListener? = null

    override var adapterListener: AdapterListener?
        get() = callback
        set(listener) {
            callback = listener
        }

    init {
        RewardedAd.load(
            request.context,
            request.unitId,
            AdMobHelper.buildAdRequest(request, this),
            this
        )
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        adapterListener?.let { AdapterHelper.removePendingLoad(it.getId()) }
        request?.onError(AdMobHelper.toAdError(error))
        request = null
    }

    override fun onAdLoaded(ad: RewardedAd) {
        // The wrapper is attached before onAdLoaded, so the adapter already has it when shown.
        val request = request ?: return
        this.request = null
        val mediationAd = RewardedAdAdapter(ad)
        mediationAd.setWrapper(
            AdapterHelper.applyLoadResult(mediationAd, this, ad.responseInfo, request)
        )
        request.onAdLoaded(mediationAd)
    }
}
