/*
 * Shared base for Google ad loads that serves as both the SDK's AdListener and its paid-event
 * listener. While a load is pending the request field is set. bindAd records the loaded ad, builds
 * the wrapper from the response info and clears the request, so later callbacks go to the ad
 * instead. onAdFailedToLoad uses that state to decide whether a failure goes back to the request
 * or to the loaded ad's listener. Click, impression and revenue callbacks are ignored until bindAd
 * has run.
 */
package com.velvovik.adapters.google

import com.velvovik.adapters.google.core.AdapterHelper
import com.velvovik.adapters.google.core.AdapterListener
import com.velvovik.adapters.google.core.AdapterListenerHolder
import com.velvovik.adapters.google.wrapper.AdWrapper
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.MediationAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo

abstract class GoogleAdRequestBase(
    request: MediationAdRequest
) : AdListener(), OnPaidEventListener, AdapterListenerHolder {

    private var mediationAd: MediationAd? = null
    var wrapper: AdWrapper? = null
        private set
    var request: MediationAdRequest? = request
        private set
    override var adapterListener: AdapterListener? = null

    /**
     * The request is read before it is cleared. The wrapper stays null when either the response
     * info or the request is missing, but the request is cleared in every case, so any later
     * failure is routed to the ad.
     */
    fun bindAd(ad: MediationAd, info: ResponseInfo?) {
        val request = request
        wrapper = if (info != null && request != null) {
            AdapterHelper.applyLoadResult(ad, this, info, request)
        } else null
        mediationAd = ad
        this.request = null
    }

    final override fun onAdClicked() {
        val ad = mediationAd ?: return
        ad.listener?.onAdClicked(ad)
    }

    /**
     * While a request is pending, this is a load failure: the pending-load entry keyed by the
     * adapter listener's id is dropped and the request gets the converted error. After bindAd, the
     * same callback is forwarded to the bound ad's listener through failAd.
     */
    final override fun onAdFailedToLoad(error: LoadAdError) {
        val request = request
        if (request != null) {
            this.request = null
            adapterListener?.let { AdapterHelper.removePendingLoad(it.getId()) }
            request.onError(AdMobHelper.toAdError(error))
        } else {
            val ad = mediationAd ?: return
            ad.listener?.failAd(ad, AdMobHelper.toAdError(error))
        }

    }

    final override fun onAdImpression() {
        val ad = mediationAd ?: return
        AdMobHelper.reportImpression(ad, wrapper)
    }

    final override fun onPaidEvent(value: AdValue) {
        val ad = mediationAd ?: return
        AdMobHelper.updateRevenue(ad, value, wrapper)
    }
}
