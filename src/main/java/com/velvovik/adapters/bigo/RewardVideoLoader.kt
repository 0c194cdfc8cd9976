/*
 * Builds a Bigo reward video request from a full-screen mediation request and starts the SDK load
 * inside the constructor, with this loader as the load listener and the shared ext string
 * attached. createAd wraps a returned ad in RewardVideoAdWrapper, and deliverAd passes it to the
 * request's loadListener.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.FullScreenAdRequest
import com.velvovik.mediation.core.CoreAd
import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.RewardVideoAd
import sg.bigo.ads.api.RewardVideoAdLoader
import sg.bigo.ads.api.RewardVideoAdRequest

internal class RewardVideoLoader(request: FullScreenAdRequest) : BigoAdLoaderBase(request) {

    init {
        val adRequest = RewardVideoAdRequest.Builder()
            .withSlotId(request.unitId)
            .apply {
                // The bid is attached only for a non-null, non-empty bid response.
                if (!request.bidResponse.isNullOrEmpty()) {
                    withBid(request.bidResponse)
                }
            }
            .build()
        RewardVideoAdLoader.Builder()
            .withAdLoadListener(this)
            .withExt(request.buildMediationExt())
            .build()
            .loadAd(adRequest)
    }

    override fun createAd(ad: Ad): CoreAd {
        // Throws ClassCastException if the SDK returns a different ad type.
        return wrapAd(ad as RewardVideoAd)
    }

    fun wrapAd(ad: RewardVideoAd): RewardVideoAdWrapper {
        return RewardVideoAdWrapper(ad)
    }

    override fun deliverAd(request: MediationAdRequest, ad: CoreAd) {
        reportLoaded(request, ad as RewardVideoAdWrapper)
    }

    fun reportLoaded(request: MediationAdRequest, ad: RewardVideoAdWrapper) {
        request.loadListener.onAdLoaded(ad)
    }
}
