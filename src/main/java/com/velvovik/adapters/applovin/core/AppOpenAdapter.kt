/*
 * Forwards core app open ad callbacks to the MAX app open listener and adds the creative id extras
 * on load and on display. The listener comes from setListener and is cleared by release. Every
 * callback is dropped while the listener is null.
 */
package com.velvovik.adapters.applovin.core

import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.CoreAd
import com.velvovik.sdk.AdFormat

internal class AppOpenAdapter(price: Double) : BaseAdapter(AdFormat.APP_OPEN, price) {

    private var listener: MaxAppOpenAdapterListener? = null

    override fun onShown(ad: CoreAd) {
        listener?.onAppOpenAdDisplayed(createExtras(ad))
    }

    /**
     * The base call stores the ad and makes this adapter its listener before MAX is told the ad
     * loaded.
     */
    override fun onAdLoaded(request: MediationAdRequest, ad: CoreAd) {
        super.onAdLoaded(request, ad)
        listener?.onAppOpenAdLoaded(createExtras(ad))
    }

    override fun onAdClicked(ad: CoreAd) {
        listener?.onAppOpenAdClicked()
    }

    override fun onAdDismissed(ad: CoreAd) {
        listener?.onAppOpenAdHidden()
    }

    /**
     * The base class destroys the ad before the listener is dropped.
     */
    override fun release() {
        super.release()
        this.listener = null
    }

    override fun onLoadFailed(error: MaxAdapterError) {
        listener?.onAppOpenAdLoadFailed(error)
    }

    override fun onDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?) {
        listener?.onAppOpenAdDisplayFailed(error, extraInfo)
    }

    fun setListener(listener: MaxAppOpenAdapterListener?) {
        this.listener = listener
    }
}
