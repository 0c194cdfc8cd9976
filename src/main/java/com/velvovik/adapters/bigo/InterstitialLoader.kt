/*
 * Builds a Bigo interstitial request from a full-screen mediation request and starts the SDK load
 * inside the constructor, with this loader as the load listener and the shared ext string
 * attached. createAd wraps a returned ad in InterstitialAdWrapper, and deliverAd passes it to the
 * request's loadListener.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.FullScreenAdRequest
import com.velvovik.mediation.core.CoreAd
import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.InterstitialAd
import sg.bigo.ads.api.InterstitialAdLoader
import sg.bigo.ads.api.InterstitialAdRequest

internal class InterstitialLoader(request: FullScreenAdRequest) : BigoAdLoaderBase(request) {

    init {
        val adRequest = InterstitialAdRequest.Builder()
            .withSlotId(request.unitId)
            .apply {
                // The bid is attached only for a non-null, non-empty bid response.
                if (!request.bidResponse.isNullOrEmpty()) {
                    withBid(request.bidResponse)
                }
            }
            .build()
        InterstitialAdLoader.Builder()
            .withAdLoadListener(this)
            .withExt(request.buildMediationExt())
            .build()
            .loadAd(adRequest)
    }

    override fun createAd(ad: Ad): CoreAd {
        // Throws ClassCastException if the SDK returns a different ad type.
        return wrapAd(ad as InterstitialAd)
    }

    fun wrapAd(ad: InterstitialAd): InterstitialAdWrapper {
        return InterstitialAdWrapper(ad)
    }

    override fun deliverAd(request: MediationAdRequest, ad: CoreAd) {
        reportLoaded(request, ad as InterstitialAdWrapper)
    }

    fun reportLoaded(request: MediationAdRequest, ad: InterstitialAdWrapper) {
        request.loadListener.onAdLoaded(ad)
    }
}
