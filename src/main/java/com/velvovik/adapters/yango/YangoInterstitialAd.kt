/*
 * Wraps a loaded Yandex interstitial as a mediation screen ad and relays its events to the
 * mediation listener. The creative id is read once, at construction. showScreen attaches this
 * wrapper as the event listener only when showing, so the ad's events reach the mediation listener
 * only after a show starts.
 */
package com.velvovik.adapters.yango

import android.app.Activity
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.ScreenAd
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import ads.AdError2

internal class YangoInterstitialAd(
    private val ad: InterstitialAd
) : MediationAd(), ScreenAd, InterstitialAdEventListener {

    init {
        creativeId = ad.adInfo.extractCreativeId()
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdDismissed() {
        listener?.onAdDismissed(this)
    }

    override fun onAdFailedToShow(error: AdError) {
        // Show failures become code 0 with the Yandex description.
        listener?.onAdError(this, AdError2(0, error.description))
    }

    override fun onAdImpression(data: ImpressionData?) {
        // Revenue parsing and the impression report are done by the shared helper.
        reportImpressionData(data)
    }

    override fun onAdShown() {
        listener?.onShown(this)
    }

    override fun showScreen(listener: MediationAdListener) {
        // Without an activity the ad is neither shown nor reported as failed.
        val activity: Activity = listener.getActivity(this) ?: return
        ad.setAdEventListener(this)
        ad.show(activity)
    }
}
