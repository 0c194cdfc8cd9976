/*
 * Loads a banner through the shared flow in BaseDemandAd, then renders it in an AppLovinAdView
 * sized from the request. The load is reported to the banner request instead of loadListener.
 * createView renders the stored appLovinAd, so it has to run after a successful load. Fullscreen
 * open and close events from the view are forwarded as opened and closed.
 */
package com.velvovik.adapters.applovin.demand

import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdSize
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.BannerContent
import com.velvovik.mediation.core.MediationBannerAdRequest

internal class BannerAd : BaseDemandAd(), BannerContent, AppLovinAdViewEventListener {
    private var adView: AppLovinAdView? = null

    /**
     * Clearing request means any later load callback has nothing to report to, and
     * failedToReceiveAd returns early.
     */
    override fun adReceived(ad: AppLovinAd?) {
        appLovinAd = ad
        request?.asBannerRequest()?.onAdLoaded(this)
        request = null
    }

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        val view = AppLovinAdView(
            when (request.getSizeType()) {
                0 -> AppLovinAdSize.BANNER
                1 -> AppLovinAdSize.LEADER
                2 -> AppLovinAdSize.MREC
                else -> throw Exception("Not supported size")
            }
        )
        // This object handles click, display and view events. Clicks and displays therefore go
        // through BaseDemandAd's handlers.
        view.setAdClickListener(this)
        view.setAdDisplayListener(this)
        view.setAdViewEventListener(this)
        view.layoutParams = request.getLayoutParams()
        view.renderAd(appLovinAd)
        adView = view
        return view
    }

    override fun adClosedFullscreen(ad: AppLovinAd?, view: AppLovinAdView?) {
        listener?.onAdClosed(this)
    }

    override fun adFailedToDisplay(
        ad: AppLovinAd?,
        view: AppLovinAdView?,
        code: AppLovinAdViewDisplayErrorCode?
    ) {
        // Not used
    }

    override fun adHidden(ad: AppLovinAd?) {
        // Not used
    }

    override fun adLeftApplication(ad: AppLovinAd?, view: AppLovinAdView?) {
        // Not used
    }

    override fun adOpenedFullscreen(ad: AppLovinAd?, view: AppLovinAdView?) {
        listener?.onAdOpened(this)
    }

    override fun destroy() {
        super.destroy()
        // The view is destroyed after the base state is cleared. Nulling it makes a second destroy
        // call a no-op.
        adView?.destroy()
        adView = null
    }
}
