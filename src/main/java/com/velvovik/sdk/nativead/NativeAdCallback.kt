package com.velvovik.sdk.nativead

import ads.AdError2

/** Told of the native ads that a [NativeAdLoader] loads or fails to load, and of each ad's clicks and failed shows. */
interface NativeAdCallback {
    fun onNativeAdLoaded(ad: NativeAd)

    fun onNativeAdFailedToLoad(error: AdError2)

    /**
     * Carries the ad, unlike a load failure, since this ad had loaded.
     */
    fun onNativeAdFailedToShow(ad: NativeAd, error: AdError2)

    fun onNativeAdClicked(ad: NativeAd)
}
