/*
 * Fetches a Yandex bidder token for the request's ad format and reports the token, or a failure,
 * back to the request. loadToken builds a token request for the format: banners use the request's
 * banner size, app-open is refused in landscape, and any other unlisted format fails at once with
 * its label. Results arrive through the two listener callbacks.
 */
package com.velvovik.adapters.yango

import ads.AdError2
import com.velvovik.mediation.core.AdRequestInfo
import com.velvovik.sdk.AdFormat
import com.yandex.mobile.ads.common.BidderTokenLoadListener
import com.yandex.mobile.ads.common.BidderTokenLoader
import com.yandex.mobile.ads.common.BidderTokenRequest

internal class YangoBidderTokenLoader(
    private val request: AdRequestInfo
) : BidderTokenLoadListener {

    fun loadToken() {
        // Banner formats are checked first, so they never reach the when below.
        val tokenRequest = if (request.format.isBanner) {
            BidderTokenRequest.banner(request.asBannerRequest().toBannerAdSize())
        } else when (request.format) {
            AdFormat.INTERSTITIAL ->
                BidderTokenRequest.interstitial()

            AdFormat.REWARDED ->
                BidderTokenRequest.rewarded()

            AdFormat.APP_OPEN -> {
                // In landscape the error is already reported, so no token is requested.
                if (!request.checkPortraitOnly()) return
                BidderTokenRequest.appOpenAd()
            }

            AdFormat.NATIVE ->
                BidderTokenRequest.nativeAd()

            else -> return onBidderTokenFailedToLoad(
                "Not supported format " + request.format.label
            )
        }

        BidderTokenLoader(request.context).loadBidderToken(tokenRequest, this)
    }

    override fun onBidderTokenFailedToLoad(failureReason: String) {
        // Every token failure is reported as code 0 with the reason text.
        request.onError(AdError2(0, failureReason))
    }

    override fun onBidderTokenLoaded(bidderToken: String) {
        request.onSuccess(bidderToken)
    }
}
