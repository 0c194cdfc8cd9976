/*
 * Builds a Bigo banner request from a mediation banner request and starts loading it inside the
 * constructor, with this loader as the SDK load listener. When an ad arrives, createAd wraps it in
 * BannerAdWrapper and deliverAd passes that wrapper to the banner request's onAdLoaded.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.CoreAd
import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.AdSize
import sg.bigo.ads.api.BannerAd
import sg.bigo.ads.api.BannerAdLoader
import sg.bigo.ads.api.BannerAdRequest

internal class BannerLoader(request: MediationBannerAdRequest) : BigoAdLoaderBase(request) {

    init {
        val builder = BannerAdRequest.Builder()
            .withSlotId(request.unitId)

        // Size type 2 asks only for AdSize.MEDIUM_RECTANGLE. Adaptive or inline sizes offer an
        // adaptive size for the requested width, with AdSize.BANNER as a second option. Any other
        // size asks for BANNER alone.
        if (request.getSizeType() == 2) {
            builder.withAdSizes(AdSize.MEDIUM_RECTANGLE)
        } else {
            if (request.getAdSize().isAdaptive || request.getAdSize().isInline) {
                builder.withAdSizes(
                    AdSize.getAdaptiveAdSize(
                        request.context,
                        request.getAdSize().width
                    ), AdSize.BANNER
                )
            } else {
                builder.withAdSizes(AdSize.BANNER)
            }
        }

        // The bid is attached only when the bid response is non-null and non-empty.
        if (!request.bidResponse.isNullOrEmpty()) {
            builder.withBid(request.bidResponse)
        }

        BannerAdLoader.Builder()
            .withAdLoadListener(this)
            .withExt(request.buildMediationExt())
            .build()
            .loadAd(builder.build())
    }

    override fun createAd(ad: Ad): CoreAd {
        // Throws ClassCastException if the SDK hands back anything other than a BannerAd.
        return wrapAd(ad as BannerAd)
    }

    fun wrapAd(ad: BannerAd): BannerAdWrapper {
        return BannerAdWrapper(ad)
    }

    override fun deliverAd(request: MediationAdRequest, ad: CoreAd) {
        reportLoaded(request, ad as BannerAdWrapper)
    }

    fun reportLoaded(request: MediationAdRequest, ad: BannerAdWrapper) {
        request.asBannerRequest().onAdLoaded(ad)
    }
}
