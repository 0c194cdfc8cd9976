/*
 * Starts a native ad load on construction through the SDK AdLoader. Through GoogleAdRequestBase,
 * this object serves as both the native-ad listener and the AdListener. AdChoices placement comes
 * from the request's orientation, and video muting follows the request. When an ad loads, it is
 * wrapped in GoogleNativeAd, bound (which clears the pending request), given the wrapper and
 * registered for paid events before the callback receives it.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.MediationNativeCallback
import com.velvovik.mediation.core.NativeImagesRequest
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class GoogleNativeLoader(
    request: MediationNativeCallback
) : GoogleAdRequestBase(request), NativeAd.OnNativeAdLoadedListener, AdLoadResult {

    init {
        val nativeOptions = NativeAdOptions.Builder()
        val videoOptions = VideoOptions.Builder()

        nativeOptions.setAdChoicesPlacement(request.orientation)
        videoOptions.setStartMuted(request.isMuted)

        if (request is NativeImagesRequest) {
            // Several images are requested when two or more are asked for.
            nativeOptions.setRequestMultipleImages(request.imageCount >= 2)
        }

        nativeOptions.setVideoOptions(videoOptions.build())

        val loader = AdLoader.Builder(request.context, request.unitId)
            .withNativeAdOptions(nativeOptions.build())
            .forNativeAd(this)
            .withAdListener(this)
            .build()

        loader.loadAd(AdMobHelper.buildAdRequest(request, this))
    }

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        // Loads that arrive after bindAd has cleared the request are dropped, as are loads where
        // asNativeRequest returns null.
        val callback = request?.asNativeRequest() ?: return
        val mediationAd = GoogleNativeAd(nativeAd)
        bindAd(mediationAd, nativeAd.responseInfo)
        // bindAd must run first, because it builds the wrapper that bindWrapper copies fields
        // from.
        mediationAd.bindWrapper(wrapper)
        // Paid events reach the base onPaidEvent, which updates revenue for the ad bound above.
        nativeAd.setOnPaidEventListener(this)
        callback.onAdLoaded(mediationAd)
    }
}
