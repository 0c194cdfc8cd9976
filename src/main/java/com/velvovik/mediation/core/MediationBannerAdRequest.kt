package com.velvovik.mediation.core

import android.view.ViewGroup
import ads.AdSize

/** A request for banner content of a size. */
interface MediationBannerAdRequest : MediationAdRequest {
    fun getAdSize(): AdSize

    fun getSizeType(): Int

    fun getLayoutParams(): ViewGroup.LayoutParams

    fun getWrapLayoutParams(): ViewGroup.LayoutParams

    /**
     * Unlike the other requests, takes BannerContent, which builds its own view.
     */
    fun onAdLoaded(ad: BannerContent)
}
