/*
 * Creates and configures an AdView and starts loading it in the constructor, acting as the view's
 * ad listener and paid-event listener. On load it hands the view to the request as a
 * BannerViewAdapter once.
 */
package com.velvovik.adapters.google

import ads.AdError2
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class GoogleBannerLoader(
    request: MediationBannerAdRequest
) : GoogleAdRequestBase(request), AdLoadResult {

    private var adView: AdView? = null

    init {
        val context = request.context
        val view = AdView(context)
        view.visibility = View.VISIBLE
        // If the view does not keep the VISIBLE state just set, the load fails at once with code 2
        // and no AdView is kept.
        if (view.visibility != View.VISIBLE) {
            request.onError(AdError2(2, "Ad blocked by OS"))
        } else {
            val size: ads.AdSize = request.getAdSize()
            // Adaptive sizes use the anchored adaptive size for the current orientation at the
            // requested width, and inline sizes use the width and height. Otherwise size type 1
            // gives LEADERBOARD, 2 gives MEDIUM_RECTANGLE, and anything else gives BANNER.
            val adSize = when {
                size.isAdaptive -> AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    context,
                    size.width
                )
                size.isInline -> AdSize.getInlineAdaptiveBannerAdSize(
                    size.width,
                    size.height
                )
                else -> when (request.getSizeType()) {
                    1 -> AdSize.LEADERBOARD
                    2 -> AdSize.MEDIUM_RECTANGLE
                    else -> AdSize.BANNER
                }
            }
            view.setBackgroundColor(Color.TRANSPARENT)
            view.setAdSize(adSize)
            view.adUnitId = request.unitId
            // Listeners are set before loadAd, so no early callback is missed.
            view.adListener = this
            view.onPaidEventListener = this
            view.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            adView = view
            view.loadAd(AdMobHelper.buildAdRequest(request, this))
        }
    }

    override fun onAdLoaded() {
        val view = adView
        val currentRequest = request
        if (view != null && currentRequest is MediationBannerAdRequest) {
            val bannerAd = BannerViewAdapter(view)
            bindAd(bannerAd, view.responseInfo)
            currentRequest.onAdLoaded(bannerAd)
            // Clearing adView makes any later onAdLoaded call do nothing, so the view is delivered
            // only once.
            adView = null
        }
    }
}
