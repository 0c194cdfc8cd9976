/*
 * Wraps a loaded SDK app-open ad as a mediation screen ad. Showing it registers this object as the
 * SDK's event listener. After that, each click, dismissal, show failure, impression and shown
 * event is passed on to the mediation listener.
 */
package com.velvovik.adapters.yango

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.ScreenAd
import com.yandex.mobile.ads.appopenad.AppOpenAd
import com.yandex.mobile.ads.appopenad.AppOpenAdEventListener
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.ImpressionData
import ads.AdError2

class YangoAppOpenAd(private val appOpenAd: AppOpenAd) : MediationAd(), ScreenAd,
    AppOpenAdEventListener {

    init {
        creativeId = appOpenAd.adInfo.extractCreativeId()
    }

    override fun showScreen(listener: MediationAdListener) {
        // If the listener supplies no activity, the method returns early: nothing is shown and no
        // event listener is registered.
        val activity = listener.getActivity(this) ?: return
        // The listener is set before show() so that events raised while the ad is being shown
        // reach this object.
        appOpenAd.setAdEventListener(this)
        appOpenAd.show(activity)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdDismissed() {
        listener?.onAdDismissed(this)
    }

    override fun onAdFailedToShow(adError: AdError) {
        listener?.onAdError(this, AdError2(0, adError.description))
    }

    override fun onAdImpression(data: ImpressionData?) {
        reportImpressionData(data)
    }

    override fun onAdShown() {
        listener?.onShown(this)
    }
}
