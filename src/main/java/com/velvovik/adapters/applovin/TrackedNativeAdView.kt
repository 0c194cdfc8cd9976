package com.velvovik.adapters.applovin

import android.content.Context
import com.applovin.impl.h3_2
import com.applovin.impl.mediation.ads.a_2
import com.applovin.impl.mediation.ads.b_2
import com.applovin.impl.sdk.l_2
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder

/**
 * MAX native view whose impression tracker is created only in render and started only once the
 * view is attached to a window.
 */
internal class TrackedNativeAdView(
    binder: MaxNativeAdViewBinder,
    context: Context
) : MaxNativeAdView(binder, context) {

    private var adViewTracker: b_2? = null

    override fun getAdViewTracker() = adViewTracker

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        adViewTracker?.c()
    }

    override fun recycle() {
        adViewTracker?.a()
        adViewTracker = null
    }

    override fun render(
        ad: h3_2,
        listener: a_2.a_3,
        sdk: l_2
    ) {
        // Drops any tracker from an earlier render before deciding whether a new one is needed.
        recycle()

        val someonePresent = ad.y0()
        val someonePresent2 = ad.x0()
        // When both flags are already set, no tracker is created.
        if (someonePresent.get() && someonePresent2.get()) return

        adViewTracker = b_2(ad, this, listener, sdk)
    }
}
