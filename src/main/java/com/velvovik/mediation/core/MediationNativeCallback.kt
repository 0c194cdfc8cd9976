/*
 * Callback side of a native request: loaded content arrives through onAdLoaded, and new sizes
 * through onAdSizeChanged.
 */
package com.velvovik.mediation.core

import ads.AdSize
import com.velvovik.mediation.MediationNativeAd

/** A request for native content. */
interface MediationNativeCallback : MediationAdRequest {
    var orientation: Int
    var isMuted: Boolean

    fun onAdLoaded(ad: MediationNativeAd)

    fun onAdSizeChanged(value: AdSize)
}
