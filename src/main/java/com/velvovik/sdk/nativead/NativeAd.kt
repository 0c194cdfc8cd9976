package com.velvovik.sdk.nativead

import com.velvovik.sdk.NativeImpressionListener

/** A loaded native ad: the app binds it into a [NativeAdView] and destroys it once it is no longer shown. */
abstract class NativeAd {
    /** Told of the ad's paid impression. */
    abstract var impressionListener: NativeImpressionListener?

    /** Where the AdChoices icon sits: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. */
    abstract var adChoicesPosition: Int

    abstract fun destroy()
}
