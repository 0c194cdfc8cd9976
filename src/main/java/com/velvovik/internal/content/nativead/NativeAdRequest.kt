package com.velvovik.internal.content.nativead

import ads.AdSize
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.mediation.core.MediationNativeCallback
import com.velvovik.mediation.MediationNativeAd as MediationNative
import com.velvovik.sdk.AdFormat
import cas.SdkVersions

internal open class NativeAdRequest constructor(format: AdFormat, casId: String)
    : AdUnitRequest(format, casId), MediationNativeCallback {

    final override var orientation: Int = 1
    /**
     * Null means unset, and then isMuted follows the SDK default.
     */
    private var muted: Boolean? = null

    /**
     * Gets or Sets whether the player in the native ad media should have its volume turned on by default.
     * Returns true if the player should be muted.
     */
    final override var isMuted: Boolean
        get() = muted ?: SdkVersions.settings.isMutedByDefault
        set(value) {
            // Once a value is set, later changes of the default no longer apply to this request.
            muted = value
        }

    final override fun onAdLoaded(ad: MediationNative) {
        // Forwards with no second argument.
        onAdLoaded(ad, null)
    }

    override fun onAdSizeChanged(value: AdSize) {
        // No-op for native ads.
    }

    /**
     * Copies orientation and the raw mute flag from another native request, so an unset flag stays
     * unset and keeps tracking the default.
     */
    override fun prepareRequest(request: AdUnitRequest) {
        // Requests of any other type leave both fields as they are.
        if (request is NativeAdRequest) {
            orientation = request.orientation
            muted = request.muted
        }
    }
}
