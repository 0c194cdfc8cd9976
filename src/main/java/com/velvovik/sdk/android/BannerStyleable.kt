package com.velvovik.sdk.android

import com.velvovik.sdk.R

/** The banner view's XML attributes: the styleable and the index of its adSize. */
internal object BannerStyleable {
    @JvmField val attrs = R.styleable.BannerAdView
    /**
     * An index into attrs for TypedArray lookups, not an attribute id.
     */
    @JvmField val adSize = R.styleable.BannerAdView_adSize
}
