package com.velvovik.mediation.core

import android.view.ViewGroup
import ads.AdSize2

/** A request for banner content of a size. */
interface BannerAdRequest2 : AdRequest2 {
    fun getAdSize(): AdSize2

    fun getSizeType(): Int

    fun getLayoutParams(): ViewGroup.LayoutParams

    fun getWrapLayoutParams(): ViewGroup.LayoutParams

    fun onAdLoaded(ad: BannerAd2)
}
