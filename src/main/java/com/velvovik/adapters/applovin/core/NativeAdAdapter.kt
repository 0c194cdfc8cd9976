/*
 * Connects mediation native ad events to an AppLovin MaxNativeAdAdapterListener. On load, the ad's
 * assets are copied into a MaxNativeAd.Builder on the main thread and passed on wrapped in
 * MaxNativeAdWrapper. Shown, click and load-failure events go to the same listener, while failAd
 * goes to a weakly held MediationAdListener. After release, all of these events are dropped.
 */
package com.velvovik.adapters.applovin.core

import android.content.Context
import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.CoreAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainThread
import ads.AdError2
import java.lang.ref.WeakReference

internal class NativeAdAdapter(price: Double) : BaseAdapter(AdFormat.NATIVE, price) {

    /**
     * Set through setAdListener. While it is null, every forwarded event is silently ignored.
     */
    private var adListener: MaxNativeAdAdapterListener? = null
    /**
     * Held weakly so the adapter does not keep the mediation listener alive. Once that listener is
     * collected, failAd does nothing.
     */
    private var listenerRef: WeakReference<MediationAdListener>? = null

    override fun onDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?) {
        // Not used
    }

    override fun onLoadFailed(error: MaxAdapterError) {
        adListener?.onNativeAdLoadFailed(error)
    }

    override fun onShown(ad: CoreAd) {
        adListener?.onNativeAdDisplayed(createExtras(ad))
    }

    override fun onAdClicked(ad: CoreAd) {
        adListener?.onNativeAdClicked()
    }

    override fun onAdLoaded(request: MediationAdRequest, ad: CoreAd) {
        // Throws ClassCastException if a non-native ad reaches this adapter.
        ad as MediationNativeAd
        val context = request.context
        super.onAdLoaded(request, ad)
        // The listener is notified 10 ms later on the main thread, after super.onAdLoaded has run.
        // If release happens in between, adListener is null and the load is never reported.
        MainThread.postDelayed(10) {
            notifyNativeAdLoaded(ad, context)
        }
    }

    private fun notifyNativeAdLoaded(nativeAd: MediationNativeAd, context: Context) {
        val builder = MaxNativeAd.Builder()
            .setTitle(nativeAd.headline)
            .setBody(nativeAd.body)
            .setAdvertiser(nativeAd.advertiser)
            .setCallToAction(nativeAd.callToAction)
            .setMediaContentAspectRatio(nativeAd.mediaContentAspectRatio)
            .setStarRating(nativeAd.starRating)
            .setMediaView(nativeAd.createMediaContentView(context))
            .setOptionsView(nativeAd.createAdChoicesContentView(context))
        // icon is preferred over iconUri, and if both are null no icon is set.
        if (nativeAd.icon != null) {
            builder.setIcon(MaxNativeAd.MaxNativeAdImage(nativeAd.icon))
        } else if (nativeAd.iconUri != null) {
            builder.setIcon(MaxNativeAd.MaxNativeAdImage(nativeAd.iconUri))
        }
        // The main image follows the same rule: mediaImage first, then mediaImageUri, otherwise
        // none.
        if (nativeAd.mediaImage != null) {
            builder.setMainImage(MaxNativeAd.MaxNativeAdImage(nativeAd.mediaImage))
        } else if (nativeAd.mediaImageUri != null) {
            builder.setMainImage(MaxNativeAd.MaxNativeAdImage(nativeAd.mediaImageUri))
        }
        val nativeAdWrapper = MaxNativeAdWrapper(nativeAd, builder)
        adListener?.onNativeAdLoaded(nativeAdWrapper, createExtras(nativeAd))
    }

    override fun release() {
        super.release()
        adListener = null
        listenerRef = null
    }

    override fun failAd(ad: CoreAd, error: AdError2) {
        listenerRef?.get()?.failAd(ad, error)
    }

    fun setListenerRef(listenerRef: WeakReference<MediationAdListener>?) {
        this.listenerRef = listenerRef
    }

    fun setAdListener(adListener: MaxNativeAdAdapterListener?) {
        this.adListener = adListener
    }
}
