/*
 * Loads AppLovin ads for the mediation layer and shows fullscreen ones. execute stores the request
 * and starts a load by bid token or zone id. The SDK then calls adReceived or failedToReceiveAd,
 * and each reports once to the request and clears it. showScreen plays the stored ad in a new
 * AppLovinInterstitialAd, whose display and click callbacks reach the mediation listener.
 */
package com.velvovik.adapters.applovin.demand

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.LoaderWork
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.ScreenAd
import ads.AdError2

internal open class BaseDemandAd : MediationAd(), LoaderWork,
    AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener, ScreenAd {
    /**
     * Non-null only between execute and the first load result. Results arriving later are ignored.
     */
    var request: MediationAdRequest? = null

    var appLovinAd: AppLovinAd? = null

    // Maps AppLovin error codes to mediation errors
    final override fun failedToReceiveAd(errorCode: Int) {
        // A second result, or one arriving after destroy, finds request null and returns without
        // reporting.
        val request = request ?: return
        this.request = null
        request.onError(
            when (errorCode) {
                -22 -> AdError2.CONFIGURATION_ERROR
                -1001 -> AdError2.TIMEOUT
                // For example, 204 becomes NO_FILL and -7 becomes code 10 with an invalid-zone
                // message. An unlisted code such as -5 gives code 0 with the number in the text.
                204 -> AdError2.NO_FILL
                -200,
                -201,
                -202 -> {
                    AdError2(0, "Device memory may be out of space")
                }
                -1009 -> AdError2.NO_CONNECTION
                -7 -> AdError2(
                    10, "Invalid Zone Id")
                -800 -> AdError2(0, "Invalid response or wrong OS")
                else -> AdError2(0, "Unspecified error code $errorCode")
            }
        )
    }

    override fun adReceived(ad: AppLovinAd?) {
        appLovinAd = ad
        // Subclasses such as BannerAd override this to report through a different callback.
        request?.loadListener?.onAdLoaded(this)
        request = null
    }

    final override fun adDisplayed(ad: AppLovinAd?) {
        // A single display callback is reported as both opened and impression, with opened first.
        listener?.onAdOpened(this)
        listener?.onAdImpression(this)
    }

    override fun adHidden(ad: AppLovinAd?) {
        listener?.onAdClosed(this)
    }

    final override fun adClicked(ad: AppLovinAd?) {
        listener?.onAdClicked(this)
    }

    override fun execute(request: MediationAdRequest) {
        this.request = request
        val sdk = AppLovinSdk.getInstance(request.context)
        val bidResponse = request.bidResponse
        // A bid response takes precedence, and unitId is used only when it is absent.
        if (bidResponse != null) {
            sdk.adService.loadNextAdForAdToken(bidResponse, this)
        } else {
            sdk.adService.loadNextAdForZoneId(request.unitId, this)
        }
    }

    override fun showScreen(listener: MediationAdListener) {
        val ad = appLovinAd
        if (ad == null) {
            // With no loaded ad, the caller gets NOT_READY and nothing is shown.
            listener.onAdError(this, AdError2.NOT_READY); return
        }
        AppLovinInterstitialAd.create().also {
            it.setAdClickListener(this)
            it.setAdDisplayListener(this)
            it.showAndRender(ad)
        }
    }

    override fun destroy() {
        super.destroy()
        request = null
        appLovinAd = null
    }
}
