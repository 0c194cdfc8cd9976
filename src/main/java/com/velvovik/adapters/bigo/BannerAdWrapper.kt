/*
 * Adapts a loaded Bigo BannerAd to the mediation MediationAd and BannerContent types. createView
 * takes the SDK's view, sizes it from the ad's width and height, and registers this wrapper for
 * SDK events. From then on, clicks, errors and impressions are forwarded to the inherited
 * listener, and open and close callbacks are ignored.
 */
package com.velvovik.adapters.bigo

import android.view.View
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.BannerContent
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationAd
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener
import sg.bigo.ads.api.AdSize
import sg.bigo.ads.api.BannerAd

internal class BannerAdWrapper(private val bannerAd: BannerAd) : MediationAd(),
    AdInteractionListener, BannerContent {

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        // The !! throws NullPointerException if the SDK returns no view.
        val view = bannerAd.adView()!!
        val params = request.getLayoutParams().apply {
            width = AdSize.dp2px(request.context, bannerAd.width)
            height = AdSize.dp2px(request.context, bannerAd.height)
        }
        view.layoutParams = params
        // The listener is set only here, so SDK events reach the mediation listener only after
        // createView has run.
        bannerAd.setAdInteractionListener(this)
        return view
    }

    override fun destroy() {
        super.destroy()
        bannerAd.destroy()
    }

    override fun isExpired(): Boolean {
        // The ad counts as expired if either the base check or the SDK reports it.
        return super.isExpired() || bannerAd.isExpired
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdClosed() {
    }

    override fun onAdError(error: AdError) {
        listener?.onAdError(this, error.toCASError())
    }

    override fun onAdImpression() {
        listener?.onAdImpression(this)
    }

    override fun onAdOpened() {
    }
}
