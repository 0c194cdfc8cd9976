/*
 * Holds a MediationNativeAd together with its impression tracker and the weak holder of the view
 * showing it, and acts as that ad's listener. Impressions, clicks and shows go to the
 * ImpressionTracker first. App-facing callbacks are then posted to the main thread, and any
 * exception they throw is logged, not propagated. The three lateinit fields must be set before the
 * ad reports an event or is destroyed, since the handlers and destroy read them.
 */
package com.velvovik.internal.content.nativead

import android.app.Activity
import android.util.Log
import ads.AdError2 as AdError
import com.velvovik.internal.WeakHolder
import com.velvovik.internal.content.ImpressionTracker
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.isLoggable
import com.velvovik.mediation.log
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.NativeImpressionListener
import com.velvovik.sdk.base.MainThread
import com.velvovik.sdk.nativead.NativeAd
import com.velvovik.sdk.nativead.NativeAdCallback

/**
 * Bridges one mediation native ad to the public NativeAd API and routes the ad's listener
 * callbacks to the impression tracker and to the app's [callback].
 */
internal class NativeAdWrapper : NativeAd(), MediationAdListener {

    lateinit var mediationAd: MediationNativeAd
    lateinit var impressionTracker: ImpressionTracker
    /**
     * Weak reference to the NativeAdView last rendering this ad. The renderer sets and clears it.
     */
    lateinit var viewHolder: WeakHolder
    var callback: NativeAdCallback? = null

    override var impressionListener: NativeImpressionListener? = null
    /**
     * Read by the renderer to place the ad-choices badge; the default 0 is top-left.
     */
    override var adChoicesPosition = 0

    override fun getLogTag(): String = AdFormat.NATIVE.label

    override val contextService: ContextService
        get() = ServiceLocator.contextService

    /**
     * With no current activity, the ad is failed with error code 13 and null is returned.
     */
    override fun getActivity(ad: CoreAd): Activity? {
        val activity = ServiceLocator.contextService.currentActivity()
        return if (activity == null) {
            failAd(ad, AdError(13))
            null
        } else activity
    }

    override fun onAdImpression(ad: CoreAd) {
        // The app hears of an impression only when the tracker accepts the revenue update, and
        // only if a listener is set at that moment.
        if (impressionTracker.applyRevenueUpdate(ad, this)) {
            if (impressionListener != null)
                MainThread.post { notifyImpression() }
        }
    }

    override fun onAdExpired(ad: CoreAd) {
        failAd(ad, AdError.EXPIRED)
    }

    override fun failAd(ad: CoreAd, error: AdError) {
        val text = "Show Failed: $error"
        if (isLoggable(Log.WARN)) {
            log(ad.sourceName + ": " + text, Log.WARN)
        }
        // Posted, so the callback runs on the main thread after this returns. If destroy runs
        // first, the callback is null and nothing is delivered.
        MainThread.post { notifyShowFailed(error) }
        // The ad is destroyed after a failed show unless the revenue update was already applied.
        if (!impressionTracker.isFlagSet(ImpressionTracker.STATE_APPLY_UPDATE)) {
            ad.destroy()
        }
    }

    override fun onAdClicked(ad: CoreAd) {
        impressionTracker.notifyClick(ad, this)
        MainThread.post { notifyClicked() }
    }

    /**
     * Hidden and dismissed events are ignored for native ads.
     */
    override fun onAdHidden(ad: CoreAd) {
    }

    override fun onAdDismissed(ad: CoreAd) {
    }

    // The renderer reports the ad shown once it is rendered in a view.
    override fun onShown(ad: CoreAd) {
        impressionTracker.onShown(ad, this)
    }

    override val placement: String?
        get() = impressionTracker.placement

    override val format: AdFormat
        get() = AdFormat.NATIVE

    override fun getSourceName(): String? = mediationAd.sourceName

    override fun destroy() {
        // The callback is cleared first, so events already posted but not yet run reach no
        // callback.
        callback = null
        mediationAd.destroy()
    }

    private fun notifyImpression() {
        try {
            impressionListener?.onImpression(impressionTracker)
        } catch (e: Throwable) {
            log("On Ad Impression " + Log.getStackTraceString(e), Log.ERROR)
        }
    }

    private fun notifyClicked() {
        try {
            callback?.onNativeAdClicked(this)
        } catch (e: Throwable) {
            log("On Ad Clicked " + Log.getStackTraceString(e), Log.ERROR)
        }
    }

    private fun notifyShowFailed(error: AdError) {
        try {
            callback?.onNativeAdFailedToShow(this, error)
        } catch (e: Throwable) {
            log("On Ad Failed To Show " + Log.getStackTraceString(e), Log.ERROR)
        }
    }

    /**
     * Runs when the wrapper is garbage collected. If the mediation ad still names this wrapper as
     * its listener, the loss is logged as an error.
     */
    fun finalize() {
        if (mediationAd.listener === this) {
            if (ServiceLocator.isLoggable(Log.ERROR)) {
                ServiceLocator.log(
                    mediationAd.sourceName + ": Native ad was released from memory without being destroyed. Please call destroy() for each loaded ad.",
                    Log.ERROR
                )
            }
        }
    }
}
