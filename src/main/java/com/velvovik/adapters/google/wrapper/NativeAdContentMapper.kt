package com.velvovik.adapters.google.wrapper

import android.content.Context

import com.velvovik.mediation.MediationNativeAdContent
import com.google.android.gms.ads.mediation.NativeAdMapper

/**
 * Copies native content into Google's mapper. Null fields are left unset. The icon is set when
 * either its URI or its drawable is present, at scale 1.0.
 */
class NativeAdContentMapper(context: Context, wrapper: AdWrapper) : NativeAdMapper() {

    init {
        val wrapped = wrapper.getAd() as MediationNativeAdContent

        wrapped.getHeadline()?.let(::setHeadline)
        wrapped.getAdvertiser()?.let(::setAdvertiser)
        wrapped.getBody()?.let(::setBody)
        wrapped.getCallToAction()?.let(::setCallToAction)
        wrapped.getPrice()?.let(::setPrice)
        wrapped.getStarRating()?.let { setStarRating(it.toDouble()) }
        wrapped.getStore()?.let(::setStore)

        if (wrapped.getIconUri() != null || wrapped.getIcon() != null) {
            setIcon(AdImage(wrapped.getIconUri(), wrapped.getIcon(), 1.0))
        }

        // Clicks and impressions are reported by the core ad through AdWrapper's callback, not by
        // Google.
        setOverrideClickHandling(true)
        setOverrideImpressionRecording(true)
        setMediaContentAspectRatio(wrapped.getMediaContentAspectRatio())
        setHasVideoContent(wrapped.getHasVideoContent())
        wrapped.createMediaContentView(context)?.let(::setMediaView)
    }
}
