/*
 * Loads a Yandex banner view for a mediation banner request and relays its events. load creates
 * the view, stores it with the request, and starts loading; onAdLoaded or onAdFailedToLoad answers
 * the stored request once and clears it. createView returns the loaded view with the request's
 * layout params, so it needs load to have run, and destroy detaches the listener and destroys the
 * view.
 */
package com.velvovik.adapters.yango

import android.view.View
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.BannerContent
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoader
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import ads.AdError2

internal class YangoBannerAdapter : MediationAd(), BannerContent, MediationAdLoader, BannerAdEventListener {

    private var bannerView: BannerAdView? = null
    private var request: MediationBannerAdRequest? = null

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        // The `!!` throws if load created no view, or if destroy has cleared it.
        val view = bannerView!!
        view.layoutParams = request.getLayoutParams()
        return view
    }

    override fun destroy() {
        super.destroy()
        val ad = bannerView
        if (ad != null) {
            bannerView = null
            ad.setBannerAdEventListener(null)
            ad.destroy()
        }
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        request?.notifyLoadError(error)
        request = null
    }

    override fun onAdLoaded() {
        // The creative id comes from the loaded view's ad info and stays null when none is found.
        creativeId = bannerView?.adInfo?.extractCreativeId()
        request?.onAdLoaded(this)
        request = null
    }

    override fun onImpression(impressionData: ImpressionData?) {
        reportImpressionData(impressionData)
    }

    override fun load(request: MediationAdRequest) {
        val bannerRequest = request.asBannerRequest()
        val newBannerAd = BannerAdView(request.context)
        // The view stays hidden when the system blocks ads
        newBannerAd.visibility = View.VISIBLE
        // If the visibility change did not hold, the error is reported before anything is stored
        // or loaded.
        if (newBannerAd.visibility != View.VISIBLE) {
            request.onError(AdError2(2, "Ad blocked by OS"))
            return
        }
        // Request and view are stored before loadAd, so the load callbacks can find them.
        this.request = bannerRequest
        bannerView = newBannerAd
        newBannerAd.setAdSize(bannerRequest.toBannerAdSize())
        newBannerAd.setBannerAdEventListener(this)
        newBannerAd.layoutParams = bannerRequest.getLayoutParams()
        newBannerAd.loadAd(request.toAdRequest())
    }
}
