package com.velvovik.sdk.screen

import ads.AdError2
import ads.ImpressionData
import com.velvovik.sdk.AdFormat

/** Told of the loads and shows of a full-screen ad. */
interface ScreenListener {
    fun onAdReady(ad: ImpressionData)

    /**
     * Failures give the format and no ImpressionData, since there is no ad to describe.
     */
    fun onAdFailedToLoad(format: AdFormat, error: AdError2)

    fun onAdShown(ad: ImpressionData)

    fun onAdClicked(ad: ImpressionData)

    fun onAdClosed(ad: ImpressionData)

    fun onAdFailedToShow(format: AdFormat, error: AdError2)
}
