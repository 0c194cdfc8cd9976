package com.velvovik.internal.content.nativead

import android.content.Context
import ads.AdError2
import com.velvovik.internal.WeakHolder
import com.velvovik.internal.content.AdContentLoader
import com.velvovik.internal.content.ImpressionTracker
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.core.CoreAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.nativead.NativeAdCallback

/**
 * Loads native ads through the waterfall, as the screen ads load, and hands each one to the app as
 * a NativeAdWrapper with its own impression tracker.
 */
internal class NativeAdContentLoader(
    context: Context,
    casId: String,
    private val callback: NativeAdCallback
) : AdContentLoader(context, NativeAdRequest(AdFormat.NATIVE, casId)) {

    override fun bindLoadedAd(ad: CoreAd) {
        val wrapper = NativeAdWrapper()
        // The cast throws if the waterfall hands in any other CoreAd type.
        wrapper.mediationAd = ad as MediationNativeAd
        wrapper.impressionTracker = ImpressionTracker(ad, request, loadMode)
        // No view is bound yet, so the holder starts empty.
        wrapper.viewHolder = WeakHolder(null)
        wrapper.callback = callback
        // The wrapper becomes the listener before the app receives it, so events raised during
        // onNativeAdLoaded reach it.
        ad.listener = wrapper
        callback.onNativeAdLoaded(wrapper)
    }

    override fun onContentError(error: AdError2) = callback.onNativeAdFailedToLoad(error)
}
