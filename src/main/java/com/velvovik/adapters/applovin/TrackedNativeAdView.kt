/*
 * A MaxNativeAdView that creates an impression tracker on render, unless the ad's impression is
 * already both counted and viewed, and stops it on recycle. Attaching to a window makes any
 * current tracker check the impression again.
 */
package com.velvovik.adapters.applovin

import android.content.Context
import com.applovin.impl.MaxNativeAdImpl
import com.applovin.impl.mediation.ads.NativeAdImpression
import com.applovin.impl.mediation.ads.NativeAdViewTracker
import com.applovin.impl.sdk.CoreSdk
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder

internal class TrackedNativeAdView(
    binder: MaxNativeAdViewBinder,
    context: Context
) : MaxNativeAdView(binder, context) {

    private var adViewTracker: NativeAdViewTracker? = null

    override fun getAdViewTracker() = adViewTracker

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        adViewTracker?.checkImpression()
    }

    override fun recycle() {
        adViewTracker?.stop()
        adViewTracker = null
    }

    override fun render(
        ad: MaxNativeAdImpl,
        listener: NativeAdImpression.Listener,
        sdk: CoreSdk
    ) {
        // Stops any previous tracker first, so at most one tracker runs per view.
        recycle()

        val impressionCounted = ad.impressionCounted
        val viewed = ad.viewed
        // Both flags are already set, so no tracker is created and getAdViewTracker returns null.
        if (impressionCounted.get() && viewed.get()) return

        adViewTracker = NativeAdViewTracker(ad, this, listener, sdk)
    }
}
