/*
 * Connects a core banner ad to MAX's ad view listener. Once the ad loads, the base class stores
 * it, and then, on the UI thread, its view is built, sized and passed to MAX with width, height
 * and creative id. Display, click and failure callbacks go straight to the listener.
 */
package com.velvovik.adapters.applovin.core

import android.os.Bundle
import android.util.Log
import android.view.View
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.sdk.AppLovinSdkUtils
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.BannerContent
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.CoreAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainThread

internal class BannerAdapter(
    format: AdFormat, price: Double
) : BaseAdapter(format, price) {

    private var listener: MaxAdViewAdapterListener? = null

    override fun onAdLoaded(request: MediationAdRequest, ad: CoreAd) {
        // With no listener set, the method returns before super.onAdLoaded, so the ad is not
        // stored and gets no listener.
        val listener = listener ?: return

        val adRequest = request.asBannerRequest()

        super.onAdLoaded(request, ad)

        // The listener captured at load time is the one that receives the view, even if
        // setListener changes the field before this runs.
        MainThread.runOnUi {
            renderView(ad, adRequest, listener)
        }
    }

    override fun onShown(ad: CoreAd) {
        listener?.onAdViewAdDisplayed()
    }

    override fun onAdClicked(ad: CoreAd) {
        listener?.onAdViewAdClicked()
    }

    override fun onLoadFailed(error: MaxAdapterError) {
        listener?.onAdViewAdLoadFailed(error)
    }

    override fun onDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?) {
        listener?.onAdViewAdDisplayFailed(error, extraInfo)
    }

    fun setListener(listener: MaxAdViewAdapterListener?) {
        this.listener = listener
    }

    /**
     * Any failure here, including an ad that is not a BannerContent, becomes INTERNAL_ERROR, and the
     * ad is destroyed.
     */
    private fun renderView(
        ad: CoreAd,
        adRequest: MediationBannerAdRequest,
        listener: MaxAdViewAdapterListener
    ) {
        try {
            val view = (ad as BannerContent).createView(adRequest, this)

            val layoutParams = view.layoutParams
            val width: Int
            val height: Int
            // The view's own layout size is used, converted from px to dp, only when both
            // dimensions are positive. For example, 640x100 px at density 2 gives 320x50.
            // MATCH_PARENT (-1) or WRAP_CONTENT (-2) falls back to the requested ad size.
            if (layoutParams != null && layoutParams.width > 0 && layoutParams.height > 0) {
                width = AppLovinSdkUtils.pxToDp(view.context, layoutParams.width)
                height = AppLovinSdkUtils.pxToDp(view.context, layoutParams.height)
            } else {
                width = adRequest.getAdSize().width
                height = adRequest.getAdSize().height
            }

            // A view that arrives hidden or gone is made visible before MAX receives it.
            if (view.visibility != View.VISIBLE) {
                view.visibility = View.VISIBLE
            }

            // The capacity of 3 matches the most keys put: width, height and, when present,
            // creative id.
            val extraInfo = Bundle(3)
            extraInfo.putInt("ad_width", width)
            extraInfo.putInt("ad_height", height)
            val creativeId = ad.creativeId
            if (creativeId != null) {
                extraInfo.putString("creative_id", creativeId)
            }
            listener.onAdViewAdLoaded(view, extraInfo)
        } catch (e: Throwable) {
            if (AdLog.isLoggable(this, Log.ERROR)) {
                AdLog.log(this, "${ad.sourceName}: Create ad view failed " + Log.getStackTraceString(e), Log.ERROR)
            }
            // A failure while building the view is reported as a load failure, not a display
            // failure, because MAX has not yet received a view.
            onLoadFailed(MaxAdapterError.INTERNAL_ERROR)
            ad.destroy()
        }
    }
}
