/*
 * Copies a loaded native ad's assets into Google's NativeAdMapper at construction, setting only
 * the optional fields the core ad provides. Click handling and impression recording are
 * overridden, leaving them to the core ad, whose events AdWrapper forwards.
 */
package com.velvovik.adapters.google.wrapper

import android.content.Context

import com.velvovik.mediation.MediationNativeAd
import com.google.android.gms.ads.mediation.NativeAdMapper

class NativeAdContentMapper(context: Context, wrapper: AdWrapper) : NativeAdMapper() {

    init {
        // Throws ClassCastException if the ad is not a MediationNativeAd. AdapterListener builds
        // this mapper inside a try, so it reports an internal error instead.
        val wrapped = wrapper.getAd() as MediationNativeAd

        wrapped.headline?.let(::setHeadline)
        wrapped.advertiser?.let(::setAdvertiser)
        wrapped.body?.let(::setBody)
        wrapped.callToAction?.let(::setCallToAction)
        wrapped.price?.let(::setPrice)
        wrapped.starRating?.let { setStarRating(it.toDouble()) }
        wrapped.store?.let(::setStore)

        if (wrapped.iconUri != null || wrapped.icon != null) {
            // An icon is set at scale 1.0 when either a URI or a drawable exists.
            setIcon(AdImage(wrapped.iconUri, wrapped.icon, 1.0))
        }

        setOverrideClickHandling(true)
        setOverrideImpressionRecording(true)
        setMediaContentAspectRatio(wrapped.mediaContentAspectRatio)
        setHasVideoContent(wrapped.hasVideoContent)
        wrapped.createMediaContentView(context)?.let(::setMediaView)
    }
}
