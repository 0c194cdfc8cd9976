/*
 * Holds the size of a banner ad request and keeps the size type and ad format consistent with that
 * size. BannerRequest starts from a size chosen by the format and changes size, type and format
 * together in onAdSizeChanged. isRequestAllowed compares another banner request's size with this
 * one, and prepareRequest copies the other request's size and type into this one.
 */
package com.velvovik.internal.content.banner

import android.view.ViewGroup
import ads.AdSize
import com.velvovik.internal.ViewUtils
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.internal.content.nativead.NativeAdRequest
import com.velvovik.mediation.core.BannerContent
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.AdFormat

internal open class BannerRequest(format: AdFormat, casId: String) : NativeAdRequest(format, casId),
    MediationBannerAdRequest {

    @JvmField
    var adSize: AdSize

    @JvmField
    var sizeType: Int

    init {
        // Medium rectangle and native formats start as MEDIUM_RECTANGLE with type 2; every other
        // format starts as BANNER with type 0.
        if (format == AdFormat.MEDIUM_RECTANGLE || format == AdFormat.NATIVE) {
            adSize = AdSize.MEDIUM_RECTANGLE
            sizeType = 2
        } else {
            adSize = AdSize.BANNER
            sizeType = 0
        }
    }

    override fun isRequestAllowed(request: AdUnitRequest): Boolean {
        // Another banner request is allowed only if its size fits within this one: 320x50 fits in
        // 728x90, but 300x250 does not fit in 320x50. Requests that are not banner requests are
        // always allowed.
        if (request is MediationBannerAdRequest) {
            val size = request.getAdSize()
            return size.getWidth() <= adSize.getWidth()
                    && size.getHeight() <= adSize.getHeight()
        }
        return true
    }

    override fun getAdSize(): AdSize {
        return adSize
    }

    override fun getSizeType(): Int {
        return sizeType
    }

    override fun getLayoutParams(): ViewGroup.LayoutParams {
        return ViewUtils.createLayoutParams(adSize, getContext())
    }

    override fun getWrapLayoutParams(): ViewGroup.LayoutParams {
        return ViewUtils.createWrapLayoutParams(adSize, getContext(), sizeType)
    }

    override fun onAdSizeChanged(value: AdSize) {
        // An equal size returns early, so type and format are not recalculated.
        if (adSize == value) return
        adSize = value
        // A size that does not normalize to one of the three standard sizes gets type 3.
        val type = when (value.normalized()) {
            AdSize.BANNER -> 0
            AdSize.LEADERBOARD -> 1
            AdSize.MEDIUM_RECTANGLE -> 2
            else -> 3
        }
        sizeType = type
        // A native request keeps its format; only its size and type change.
        if (format == AdFormat.NATIVE) return

        // A type of 2 makes the format MEDIUM_RECTANGLE; otherwise an inline size gives
        // INLINE_BANNER and anything else gives BANNER.
        format = when {
            type == 2 -> AdFormat.MEDIUM_RECTANGLE
            value.isInline() -> AdFormat.INLINE_BANNER
            else -> AdFormat.BANNER
        }
    }

    override fun onAdLoaded(ad: BannerContent) {
        onAdLoaded(ad, null)
    }

    override fun prepareRequest(request: AdUnitRequest) {
        super.prepareRequest(request)
        if (request is MediationBannerAdRequest) {
            // Copies size and type directly from the other request, without recalculating the
            // format as onAdSizeChanged does.
            adSize = request.getAdSize()
            sizeType = request.getSizeType()
        }
    }
}
