/*
 * Holds the listeners for one screen ad and joins the native request base with the interstitial,
 * rewarded and app-open request interfaces.
 */
package com.velvovik.internal.content.screen

import ads.AdEventListener
import com.velvovik.internal.content.nativead.NativeAdRequest
import com.velvovik.mediation.core.AppOpenAdRequest
import com.velvovik.mediation.core.InterstitialAdRequest
import com.velvovik.mediation.core.RewardedAdRequest
import com.velvovik.mediation.core.ScreenAd as ScreenAdContent
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.screen.ScreenListener

internal class ScreenAdRequest(format: AdFormat, casId: String)
    : NativeAdRequest(format, casId), InterstitialAdRequest, RewardedAdRequest, AppOpenAdRequest {

    /**
     * `ScreenAd`'s listener properties read and write these two fields, and `notifyShowFailed` and
     * `onAdsFinished` clear `adListener`.
     */
    var screenListener: ScreenListener? = null
    var adListener: AdEventListener? = null

    /**
     * Screen ads are delivered like every loaded ad, with a null second argument.
     */
    override fun onAdLoaded(ad: ScreenAdContent) {
        onAdLoaded(ad, null)
    }

    init {
        screenVisibility = 0
    }
}
