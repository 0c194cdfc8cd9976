/*
 * Presents a mediation native ad to AppLovin as a MaxNativeAd built from an already filled
 * builder, keeping the source ad in casNative. Interaction preparation always reports success, the
 * container is never clickable, and view preparation is requested on the main thread.
 */
package com.velvovik.adapters.applovin.core

import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.velvovik.mediation.MediationNativeAd

internal class MaxNativeAdWrapper(
    val casNative: MediationNativeAd,
    builder: MaxNativeAd.Builder
) : MaxNativeAd(builder) {

    override fun prepareForInteraction(clickableViews: MutableList<View?>?, container: ViewGroup?): Boolean {
        return true
    }

    override fun isContainerClickable() = false

    override fun shouldPrepareViewForInteractionOnMainThread() = true
}
