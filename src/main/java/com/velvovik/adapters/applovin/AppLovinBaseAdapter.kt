/*
 * Shares the MAX callback handling used by the banner and fullscreen adapters. Subclasses store
 * the request in execute, and it is cleared by a load failure, by destroy, or by the subclass once
 * it has processed a load. While a request is pending, load failures go to that request; otherwise
 * errors go to the attached listener. A successful load registers the ad with CoreAdapterRegistry
 * and keeps the returned data, so that each revenue callback can fill in ad information before it
 * reports an impression.
 */
package com.velvovik.adapters.applovin

import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.velvovik.adapters.applovin.core.CoreAdapterRegistry
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.LoaderWork
import com.velvovik.mediation.core.MediationAd

abstract class AppLovinBaseAdapter : MediationAd(), LoaderWork, MaxAdListener, MaxAdRevenueListener {
    private var request: MediationAdRequest? = null
    /**
     * Set by onAdLoaded and read by onAdRevenuePaid; it stays null until a load has been
     * registered.
     */
    private var adData: CoreAd? = null

    fun getRequest() = request

    fun setRequest(value: MediationAdRequest?) {
        request = value
    }

    override fun destroy() {
        super.destroy()
        request = null
    }

    final override fun onAdDisplayed(ad: MaxAd) {
        getListener()?.onAdOpened(this)
    }

    final override fun onAdClicked(ad: MaxAd) {
        getListener()?.onAdClicked(this)
    }

    final override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        reportError(error)
    }

    final override fun onAdLoadFailed(id: String, error: MaxError) {
        // While a request is pending, the failure is a load failure: it is reported to the
        // request, waterfall details are attached, and the request is dropped; with no request it
        // goes to the listener like a display failure.
        request?.let {
            it.onError(error.mapToCasError())
            error.getWaterfall()?.let { debugInfo ->
                debugInfo.handleWaterfallInfo(it)
            }
            request = null
        } ?: reportError(error)
    }

    final override fun onAdHidden(ad: MaxAd) {
        getListener()?.onAdClosed(this)
    }

    private fun reportError(error: MaxError) {
        getListener()?.onAdError(this, error.mapToCasError())
    }

    override fun onAdLoaded(ad: MaxAd) {
        val request = request
        if (request == null) {
            Log.e("CAS.AI_C", "Invalid load state. Ad loaded but request is lost")
            return
        }
        // The request stays set here; subclasses clear it after their own checks.
        adData = CoreAdapterRegistry.handleWinningAd(this, ad, request)
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        // Revenue paid before any registered load passes null ad data.
        with(CoreAdapterRegistry) { fillAdInformation(ad, adData, null) }
        getListener()?.onAdImpression(this)
    }
}
