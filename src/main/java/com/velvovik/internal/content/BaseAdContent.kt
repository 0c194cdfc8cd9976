/*
 * Wraps one loaded CoreAd at a time and acts as that ad's mediation listener. onAdLoaded decides
 * whether a newly loaded ad replaces the bound one; bindAd stores it in currentAd and creates a
 * fresh ImpressionTracker for it. Impression, show and click callbacks go through the tracker,
 * whose state flags let each event through only once, and then reach the abstract subclass hooks
 * on the main thread. Expiry, failure and destroy paths clear currentAd immediately but destroy
 * the old ad in a posted task. bindAd must run before the tracker-based callbacks can do anything,
 * since they all skip a null tracker.
 */
package com.velvovik.internal.content

import android.app.Activity
import android.content.Context
import android.util.Log
import com.velvovik.internal.content.nativead.NativeAdRequest
import com.velvovik.internal.content.screen.RewardedScreenAd
import com.velvovik.internal.services.ImpressionEvent
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.BidAd
import com.velvovik.mediation.core.CoreAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.NativeImpressionListener
import com.velvovik.sdk.base.MainThread
import ads.AdError2

internal abstract class BaseAdContent(context: Context, request: NativeAdRequest)
    : AdContentLoader(context, request), MediationAdListener {

    var currentAd: CoreAd? = null
    var impressionListener: NativeImpressionListener? = null
    var impressionTracker: ImpressionTracker? = null

    /**
     * The ad counts as loaded only when it is bound, not expired and getTimeout() is below 1; for
     * example, an unexpired ad with a cooldown of 2 still returns false.
     */
    open fun isLoaded(): Boolean {
        val ad = currentAd
        val loaded = ad != null && !ad.isExpired
        val cooldownSec = getTimeout()
        AdLog.log(this, "Check is loaded: "
                + loaded + ", cooldown: " + cooldownSec, 3)
        return loaded && cooldownSec < 1
    }

    /**
     * Autoload is switched off first so that clearing the ad cannot start a reload. The ad is then
     * released from the impressions service before clearAd drops the reference to it.
     */
    open fun destroyInstance() {
        AdLog.log(this, "Destroy ad instance", 3)
        setAutoloadEnabled(false)
        request.setLoadCallback(null)
        request.unitId = ""
        request.loaderInfo = null
        currentAd?.let {
            ServiceLocator.impressions.release(it)
        }
        clearAd(false)
    }

    /**
     * currentAd is nulled at once, but the captured ad is destroyed later on the main thread, so
     * callers see no ad immediately while destruction still happens on that thread.
     */
    open fun clearAd(isExpired: Boolean) {
        ad = null
        currentAd?.let {
            currentAd = null
            MainThread.post {
                destroyAd(it)
            }
        }
    }

    /**
     * Any throwable from the ad's destroy is caught and logged at level 6, so a failing adapter
     * does not break the clearing path.
     */
    protected open fun destroyAd(ad: CoreAd) {
        try {
            ad.destroy()
        } catch (e: Throwable) {
            AdLog.log(this, "On Destroy ad " + Log.getStackTraceString(e), 6)
        }
    }

    protected abstract fun onAdImpression(tracker: ImpressionTracker)

    protected abstract fun onAdClickTracked(ad: CoreAd)

    protected abstract fun onAdFailed(ad: CoreAd, error: AdError2)

    final override val contextService: ContextService
        get() = ServiceLocator.contextService

    final override val format: AdFormat
        get() = request.format

    final override val placement: String?
        get() = request.placement

    /**
     * Only an activity that is neither finishing nor destroyed is returned; otherwise the ad is
     * failed with AdError2(13) and null is returned.
     */
    final override fun getActivity(ad: CoreAd): Activity? {
        val activity: Activity? = contextService.currentActivity()
        if (activity != null &&
            !activity.isFinishing && !activity.isDestroyed) {
            return activity
        }
        failAd(ad, AdError2(13))
        return null
    }

    override fun getSourceName(): String? {
        return null
    }

    fun bindAd(ad: CoreAd) {
        currentAd = ad
        ad.setListener(this)
        // A rewarded ad's request is forced to REWARDED before the tracker copies the format.
        if (this is RewardedScreenAd) {
            request.format = AdFormat.REWARDED
        }

        // Each bind replaces the previous tracker and its flags. The tracker constructor registers
        // the ad with the impressions service and throws IllegalArgumentException when no main
        // adapter exists for the request's casId.
        impressionTracker = ImpressionTracker(ad, request, loadMode)
    }

    override fun onAdLoaded(request: MediationAdRequest, ad: CoreAd) {
        // Bid ads are handed to the superclass without being bound here.
        if (ad is BidAd) {
            super.onAdLoaded(request, ad)
            return
        }
        val liveAd = currentAd
        // A backfill ad with negative CPM does not replace a bound ad with positive CPM; for
        // example, with a live CPM of 1.5 and a new CPM of -1, the superclass receives the live ad
        // instead.
        if (liveAd != null && ad.costPerMille < 0 && liveAd.costPerMille > 0) {
            if (AdLog.isEnabled(this, 3))
                AdLog.log(
                    this,
                    ad.sourceName + ": Skip back fill ad as live ad is applied",
                    3
                )
            super.onAdLoaded(request, liveAd)
            return
        }
        // Rebinding happens only for a different ad, so a repeated loaded callback keeps the
        // current tracker and its recorded state.
        if (currentAd != ad) {
            clearAd(false)
            bindAd(ad)
        }
        super.onAdLoaded(request, ad)
    }

    override fun onShown(ad: CoreAd) {
        impressionTracker?.onShown(ad, this)
    }

    final override fun onAdImpression(ad: CoreAd) {
        val tracker = impressionTracker
        // applyRevenueUpdate returns true only on its first call per tracker, so the impression
        // hook runs at most once. When show was not yet recorded, onShown runs first.
        if (tracker != null && tracker.applyRevenueUpdate(ad, this)) {
            if (tracker.stateFlags and ImpressionTracker.STATE_NOTIFY_IMPRESSION !=
                ImpressionTracker.STATE_NOTIFY_IMPRESSION) onShown(ad)
            MainThread.post {
                try {
                    onAdImpression(tracker)
                } catch (e: Throwable) {
                    AdLog.log(this, "On Ad Impression " + Log.getStackTraceString(e), 6)
                }
            }
        }
    }

    override fun onAdHidden(ad: CoreAd) {
    }

    override fun onAdDismissed(ad: CoreAd) {
    }

    /**
     * Expiry handling is moved to the main thread; handleExpired ignores ads that are no longer
     * bound and does nothing while a load is in progress.
     */
    final override fun onAdExpired(ad: CoreAd) {
        MainThread.post {
            try {
                handleExpired(ad)
            } catch (e: Throwable) {
                AdLog.log(this, "On Ad Expired " + Log.getStackTraceString(e), 6)
            }
        }
    }

    private fun handleExpired(ad: CoreAd) {
        if (currentAd == ad) {
            if (AdLog.isEnabled(this, 5))
                AdLog.log(this, ad.sourceName + ": Ad Expired", 5)
            if (!loading) {
                clearAd(true)
                // An expired ad either triggers a reload with code 1 when autoReload is on, or
                // reports EXPIRED to the listener.
                if (autoReload) loadAd(null, 1) else {
                    notifyFailed(AdError2.EXPIRED)
                }
            }
        }
    }

    final override fun onAdClicked(ad: CoreAd) {
        // The tracker sends its click stat only for the first click, while the subclass hook is
        // posted for every click.
        impressionTracker?.notifyClick(ad, this)
        MainThread.post {
            try {
                onAdClickTracked(ad)
            } catch (e: Throwable) {
                AdLog.log(this, "On Ad Clicked " + Log.getStackTraceString(e), 6)
            }
        }
    }

    fun setAutoloadEnabled(enabled: Boolean) {
        // Nothing happens unless the value changes. Disabling cancels the pending load timer, and
        // enabling with no bound ad starts a load.
        if (autoReload != enabled) {
            autoReload = enabled
            if (!enabled) {
                loadTimer?.cancelTimeout()
                loadTimer = null
            }
            AdLog.log(this, "Set autoload enabled: $enabled", 3)
            if (enabled && currentAd == null) loadAd(null, 1)
        }
    }

    fun setPlacementParam(name: String?) {
        // The parameter is stored even when it exceeds 100 characters; only the log level and
        // message differ.
        request.setParameter("cas_placement", name)
        if (name != null && name.length > 100)
            AdLog.log(
                this, "Placement name exceeds the maximum allowed " +
                        "length of 100 characters: " + name,
                6
            )
        else AdLog.log(this, "Set placement: $name", 3)
    }

    final override fun failAd(ad: CoreAd, error: AdError2) {
        impressionTracker?.apply {
            // The flags are replaced with 19 (apply, impression and failed bits), so later
            // impression and show calls on this tracker stop early; the click bit is not part of
            // this value.
            stateFlags = ImpressionTracker.STATE_APPLY_UPDATE or
                    ImpressionTracker.STATE_NOTIFY_IMPRESSION or STATE_NOTIFY_FAILED

            // Only an error code of 0 dispatches an ImpressionEvent, built from the tracker's
            // casId, format, source code and extraId.
            if (error.code == 0) {
                val event = ImpressionEvent(
                    128, casId, error, format,
                    source.code, extraId, 64
                )
                MainThread.dispatch(event)
            }
        }
        MainThread.post {
            onAdFailed(ad, error)
        }
    }

    private companion object {
        /**
         * The value 16 does not overlap the tracker's own bits 1, 2 and 8, so it can be OR-ed
         * together with them.
         */
        const val STATE_NOTIFY_FAILED = 16
    }
}
