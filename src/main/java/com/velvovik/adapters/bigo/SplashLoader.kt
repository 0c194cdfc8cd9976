/*
 * Builds a Bigo splash request carrying the app's logo and name, then starts the SDK load inside
 * the constructor, with this loader as the load listener and the shared ext string attached.
 * createAd wraps a returned ad in SplashAdWrapper, and deliverAd passes it to the request's
 * loadListener.
 */
package com.velvovik.adapters.bigo

import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.FullScreenAdRequest
import com.velvovik.mediation.core.CoreAd
import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.SplashAd
import sg.bigo.ads.api.SplashAdLoader
import sg.bigo.ads.api.SplashAdRequest

internal class SplashLoader(request: FullScreenAdRequest) : BigoAdLoaderBase(request) {

    init {
        val adRequest = SplashAdRequest.Builder()
            .withSlotId(request.unitId)
            .withAppLogo(request.context.applicationInfo.logo)
            .withAppName(ServiceLocator.appInfo.appName)
            .apply {
                // The bid is attached only for a non-null, non-empty bid response.
                if (!request.bidResponse.isNullOrEmpty()) {
                    withBid(request.bidResponse)
                }
            }
            .build()
        SplashAdLoader.Builder()
            .withAdLoadListener(this)
            .withExt(request.buildMediationExt())
            .build()
            .loadAd(adRequest)
    }

    override fun createAd(ad: Ad): CoreAd {
        // Throws ClassCastException for any ad that is not a SplashAd.
        return wrapAd(ad as SplashAd)
    }

    fun wrapAd(ad: SplashAd): SplashAdWrapper {
        return SplashAdWrapper(ad)
    }

    override fun deliverAd(request: MediationAdRequest, ad: CoreAd) {
        reportLoaded(request, ad as SplashAdWrapper)
    }

    fun reportLoaded(request: MediationAdRequest, ad: SplashAdWrapper) {
        request.loadListener.onAdLoaded(ad)
    }
}
