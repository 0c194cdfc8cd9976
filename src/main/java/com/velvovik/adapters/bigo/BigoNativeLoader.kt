/*
 * Loads a Bigo native ad on construction, bidding with the request's bid response when one is
 * present. The result becomes a NativeAdWrapper that also listens for the ad's interaction events.
 * The base class handles the load callbacks, and deliverAd hands the wrapper to the request as a
 * native request.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.MediationNativeCallback
import org.json.JSONException
import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.NativeAd
import sg.bigo.ads.api.NativeAdLoader
import sg.bigo.ads.api.NativeAdRequest

internal class BigoNativeLoader @Throws(JSONException::class) constructor(
    request: MediationNativeCallback
) : BigoAdLoaderBase(request) {

    init {
        val builder = NativeAdRequest.Builder()
            .withSlotId(request.unitId)
        // A null or empty bid response makes a plain slot load.
        if (!request.bidResponse.isNullOrEmpty()) {
            builder.withBid(request.bidResponse)
        }

        NativeAdLoader.Builder()
            .withAdLoadListener(this)
            .withExt(request.buildMediationExt())
            .build()
            .loadAd(builder.build())
    }

    override fun createAd(ad: Ad): CoreAd {
        return createNativeAd(ad as NativeAd)
    }

    override fun deliverAd(request: MediationAdRequest, ad: CoreAd) {
        reportLoaded(request, ad as NativeAdWrapper)
    }

    fun createNativeAd(ad: NativeAd): NativeAdWrapper = NativeAdWrapper(ad).also {
        ad.setAdInteractionListener(it)
    }

    fun reportLoaded(request: MediationAdRequest, ad: NativeAdWrapper) {
        request.asNativeRequest().onAdLoaded(ad)
    }
}
