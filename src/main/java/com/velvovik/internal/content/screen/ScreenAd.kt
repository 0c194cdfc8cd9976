/*
 * Runs a full-screen ad through load, show and close, using one `shownAd` slot shared by every
 * instance to refuse loads and hold back other shows while an ad is on screen. `tryToShow` sends a
 * show event and checks the timeout, then `tryShow` checks screen state, connection and parallel
 * shows, may pull the best ready unit from the shared cache, claims the slot and calls
 * `showScreen`. Content callbacks come back through `onShown`, `onAdDismissed`, `onAdClickTracked`
 * and `onAdFailed`. A dismiss ends in `onAdsFinished`, which frees the slot, clears the ad,
 * notifies the listeners and reloads when `autoReload` is set. Both listeners are kept on the
 * `ScreenAdRequest`, and the event listener is dropped after each close or failed show.
 */
package com.velvovik.internal.content.screen

import ads.AdError2 as AdError
import ads.AdEventListener
import ads.FullScreenAd
import ads.AdImpressionListener
import ads.AdType
import ads.LoadCallback
import android.app.Activity
import android.content.Context
import android.util.Log
import com.velvovik.internal.CallbackUtils
import com.velvovik.internal.content.BaseAdContent
import com.velvovik.internal.content.ImpressionTracker
import com.velvovik.internal.content.LoadException
import com.velvovik.internal.main.MainAdSettings
import com.velvovik.internal.mediation.AdSourceRegistry
import com.velvovik.internal.mediation.LoadController
import com.velvovik.internal.mediation.AdUnit
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.core.AdChain
import com.velvovik.mediation.core.CoreAd as AdContent
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.ScreenAd as ScreenAdContent
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.Cancelable
import com.velvovik.sdk.base.ListenerList
import com.velvovik.sdk.base.MainThread
import com.velvovik.sdk.isInteractive
import com.velvovik.sdk.screen.ScreenListener
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicLong

internal abstract class ScreenAd(context: Context, casId: String, format: AdFormat)
    : BaseAdContent(context, ScreenAdRequest(format, casId)), FullScreenAd {

    /**
     * Content that finished loading while this ad was on screen. The next `loadAd` passes it to
     * `onAdLoaded` instead of starting a new load, and a newer result overwrites it.
     */
    var pendingContent: AdContent? = null

    /**
     * Wall-clock millis when the latest show began. Other calls to `tryShow` compare it with
     * `screen_fail_after_sec` to decide whether that show is stale.
     */
    var showStartTime = 0L
    /**
     * Set by `tryToShow`. It picks "A" or "M" for `show_mode` in events and silences some failure
     * codes in `notifyShowFailed`.
     */
    var showAutomatic = false
    /**
     * Reset to null at each show start.
     */
    var lastActivityClass: Class<out Activity>? = null
    /**
     * Class of the activity that was current when the latest show started, or null when none was
     * current.
     */
    var savedActivityClass: Class<*>? = null
    var callback: AdEventListener? = null
    @JvmField
    var autoShowEnabled = false
    /**
     * Dispatched once through `MainThread.runOnce` when `clearAd(false)` runs while no screen ad
     * is displayed.
     */
    val onReadyListeners = ListenerList<Any>()

    /**
     * Read from the request, so it returns whatever `setScreenListener` stored there.
     */
    val screenListener: ScreenListener?
        get() = (request as ScreenAdRequest).screenListener

    override fun setScreenListener(listener: ScreenListener?) {
        (request as ScreenAdRequest).screenListener = listener
    }

    override var adEventListener: AdEventListener?
        get() = (request as ScreenAdRequest).adListener
        set(value) {
            (request as ScreenAdRequest).adListener = value
        }

    /**
     * Load callbacks used only when no `screenListener` is set. Each element's value is cast to
     * `LoadCallback` when dispatched.
     */
    var eventListeners: ListenerList<AdEventListener>? = null

    /**
     * `delay` is in milliseconds. `tryShow` always runs on a later main-thread turn, even with 0.
     */
    fun showDelayed(delay: Int, retry: Boolean) {
        MainThread.postDelayed(delay) { tryShow(retry) }
    }

    /**
     * Checks run in order: screen state, connection, parallel shows, cache lookup and content
     * present. Each failed check reports and returns before `shownAd` is claimed.
     */
    fun tryShow(retry: Boolean) {
        val adapter = MainAdSettings.getAdapter(request.casId)
        val config = adapter?.config
        val session = ServiceLocator.session
        // Applies only while the session is in the foreground and the context is not interactive.
        // The check is on when config is null or the flag reads true.
        if (session != null && session.isForeground
            && config?.optBoolean("screenad_check_app_pause") != false
            && !ServiceLocator.contextService.getContext().isInteractive
        ) {
            // The first attempt waits 500 ms and tries once more with retry off. If that second
            // attempt still finds the screen not interactive, it fails with code 13.
            if (retry) {
                AdLog.log(this, "Trying to wait a little longer since the screen is still locked", 3)
                showDelayed(500, false)
                return
            }
            notifyShowFailed(
                AdError(13), null
            )
            return
        }
        // Cas ids containing "Core" skip the connectivity check, as does a config whose flag reads
        // false.
        if (!request.casId.contains("Core")
            && config?.optBoolean("screenad_check_connection") != false
            && !ServiceLocator.connectivity.isConnected
        ) {
            notifyShowFailed(
                AdError.NO_CONNECTION, null
            )
            return
        }

        // `shownAd` is shared by all instances, so it may be another format's ad or this ad
        // itself.
        val parallelAd = shownAd
        val parallelContent = parallelAd?.currentAd

        // Parallel Rule I, a displayed ad of another format blocks the show when the config asks for it
        if (parallelAd != null && parallelContent != null) {
            if (parallelAd != this
                && parallelAd.request.format != request.format
                && config?.optBoolean("screenad_break_impr_samef") == true
            ) {
                notifyShowFailed(
                    AdError(12), null
                )
                return
            }
            // The timeout comes from the settings of the displayed content's source, 50 s by
            // default. A negative value never expires, so the displayed ad blocks every other
            // show.
            val timeoutSec = AdSourceRegistry.getAdapterById(parallelContent.sourceId)
                .settings.getInt("screen_fail_after_sec", 50)
            // Example: with 50 s and a show started at 1,000,000 ms, any request before 1,050,000
            // ms is turned away.
            val now = System.currentTimeMillis()
            // Parallel Rule II, if still parallel - the initiator cannot enter Show logic
            if (timeoutSec < 0 || now < parallelAd.showStartTime + (timeoutSec * 1000)) {
                // A repeat request on the ad already on screen is only logged and gets no failure
                // callback.
                if (parallelAd == this) {
                    AdLog.log(this, "Ad show requested, but a screen ad is still being displayed", 5)
                } else {
                    notifyShowFailed(
                        AdError(12), null
                    )
                }
                return
            }
            // Parallel Rule III, if parallel time is out - close ad and try show new one
            "Visible ads skipped after timeout: ${now - parallelAd.showStartTime}".also { message ->
                if (parallelAd == this) {
                    // When the stale show is this ad's own, only the elapsed time is logged, and
                    // the new show goes on over it.
                    AdLog.log(this, message, 5)
                } else {
                    // Another ad's stale content is failed with code 0 and the elapsed-ms message,
                    // and this show then continues.
                    parallelAd.failAd(parallelContent, AdError(0, message))
                }
            }
        }

        // If the ad itself has not filled the content yet, then try to take it from the global cache
        if (currentAd == null && autoReload && config != null) {
            val adFormat = request.format
            // `!!` holds here because `config` is non-null only when `adapter` is.
            val decideSource = adapter!!.adsByFormat[adFormat.index]
            if (decideSource != null) {
                // Longest wait in ms for the main-thread lookup, 500 by default. A negative value
                // skips the cache.
                val bestWaitTime = config.getInt("screenad_show_mct", 500)
                if (bestWaitTime >= 0) {
                    try {
                        // Any throwable from the lookup is logged, and the show goes on with
                        // whatever `currentAd` holds.
                        val adContent = MainThread.runBlocking(bestWaitTime) {
                            findBestCachedAd(decideSource)
                        }
                        if (adContent != null) {
                            bindAd(adContent)
                        }
                    } catch (t: Throwable) {
                        AdLog.log(this, "Find ad in global cache " + Log.getStackTraceString(t), 6)
                    }
                }
            }
        }

        val lastContent = currentAd
        if (lastContent == null) {
            // With no content, the error is `NO_CONNECTION` when offline and `HANDLED` otherwise.
            val error = if (ServiceLocator.connectivity.isConnected) {
                AdError.HANDLED
            } else {
                AdError.NO_CONNECTION
            }
            notifyShowFailed(error, null)
            return
        }

        // Remember global last show
        shownAd = this

        // `shownAd` was claimed just above, so these `failAd` calls run while this ad counts as
        // the displayed one.
        if (lastContent !is ScreenAdContent) {
            failAd(
                lastContent,
                AdError(0, "${lastContent::class} must implement ${ScreenAdContent::class.simpleName}")
            )
            return
        }
        val impressionTracker = impressionTracker
        if (impressionTracker == null) {
            failAd(lastContent, AdError(0, "Invalid state, impression not created"))
            return
        }

        // Stamped before `showScreen`, so Parallel Rule II measures from this point.
        showStartTime = System.currentTimeMillis()

        if (AdLog.isEnabled(this, 2)) {
            AdLog.log(this, lastContent.sourceName + ": Try show", 2)
        }

        // Captured before the content is shown.
        val currentActivity = ServiceLocator.contextService.currentActivity()
        savedActivityClass = currentActivity?.javaClass
        lastActivityClass = null

        try {
            // The listener is attached before `showScreen`, so callbacks raised during the show
            // reach this ad.
            lastContent.setListener(this)
            lastContent.showScreen(this)
        } catch (e: Throwable) {
            failAd(lastContent, LoadException("Show exception", e))
            return
        }

        // If no impression was notified by the time `showScreen` returns, a timeout is scheduled.
        // It uses `screenad_break_dfs` ms from the source's settings, 4000 by default.
        if ((impressionTracker.stateFlags and ImpressionTracker.STATE_NOTIFY_IMPRESSION) != ImpressionTracker.STATE_NOTIFY_IMPRESSION) {
            ScreenAdTimeouts.scheduleImpressionTimeout(
                impressionTracker.source.settings.getInt("screenad_break_dfs", 4000),
                3, this
            )
        }
    }

    /**
     * Acts only while this ad holds `shownAd`, and it cancels the shared `pendingCancelable`.
     * Listeners and event 9 follow only when `impressionTracker.onShown` returns true and at least
     * one listener is set; the listeners run later on the main thread.
     */
    final override fun onShown(content: AdContent) {
        if (this == shownAd) {
            val impressionTracker = impressionTracker
            if (impressionTracker != null) {
                pendingCancelable?.cancel()
                pendingCancelable = null
                if (impressionTracker.onShown(content, this)
                    && (screenListener != null || adEventListener != null)
                ) {
                    MainThread.post {
                        try {
                            screenListener?.onAdShown(impressionTracker)
                            adEventListener?.onShown(impressionTracker)
                        } catch (t: Throwable) {
                            AdLog.log(this, "On Ad Shown " + Log.getStackTraceString(t), 6)
                        }
                    }
                    val sentReport =
                        MainAdSettings.createEvent(9, request.casId)
                    if (sentReport != null) {
                        val mode = if (showAutomatic) "A" else "M"
                        sentReport.writer.name("show_mode")
                        sentReport.writer.value(mode)
                        sentReport.attach(impressionTracker, null)
                        MainThread.sendEvent(sentReport)
                    }
                }
            }
        }
    }

    final override fun onAdDismissed(content: AdContent) {
        // A dismiss closes the ad 100 ms later unless impression flag 16 is set or this ad is no
        // longer shown.
        if (this != shownAd
            || impressionTracker?.isFlagSet(16) == true
        ) {
            return
        }
        MainThread.postDelayed(100) {
            onAdsFinished(content)
        }
    }

    /**
     * `screenListener` is told only when an impression tracker exists, while `adEventListener` is
     * told in either case.
     */
    final override fun onAdClickTracked(content: AdContent) {
        val impressionTracker = impressionTracker
        if (impressionTracker != null) {
            screenListener?.onAdClicked(impressionTracker)
        }
        adEventListener?.onClicked()
    }

    /** Told of each failed show after the app's listeners. */
    open fun onAdShowFailed(error: AdError) {
    }

    /** A name of this ad for the logs, when the app gave one. */
    open fun getDebugName(): String? = null

    open fun onAdsFinished(content: AdContent) {
        // Sets the screen history's `blockUntil` to 10 s ahead; a close at 1,000,000 ms gives
        // 1,010,000 ms.
        ServiceLocator.screenHistory.blockUntil = System.currentTimeMillis() + 10000L
        // Freed before `clearAd`, whose ready dispatch needs `shownAd` to be null, and before
        // `loadAd`, which refuses while this ad is shown.
        shownAd = null

        if (AdLog.isEnabled(this, 3)) {
            AdLog.log(this, content.sourceName + ": Closed", 3)
        }

        clearAd(false)
        try {
            val impressionTracker = impressionTracker
            if (impressionTracker != null) {
                screenListener?.onAdClosed(impressionTracker)
            }
            adEventListener?.onClosed()
        } catch (t: Throwable) {
            AdLog.log(this, "On Ad Dismissed " + Log.getStackTraceString(t), 6)
        }
        // Cleared after `onClosed`, so the listener gets no callbacks from later shows until it is
        // set again.
        adEventListener = null
        if (autoReload) {
            loadAd(null, 1)
        }
    }

    override fun clearAd(isUnused: Boolean) {
        // `pendingCancelable` lives in the companion, so clearing any screen ad cancels it.
        pendingCancelable?.cancel()
        pendingCancelable = null

        super.clearAd(isUnused)
        // Ready listeners fire only after real use, with no screen ad displayed and at least one
        // listener registered.
        if (!isUnused && shownAd == null && onReadyListeners.first() != null) {
            MainThread.runOnce {
                CallbackUtils.dispatchAll(onReadyListeners)
            }
        }
    }

    /**
     * Keeps at most one weak reference to this ad in `history.renderers`, appended at the end when
     * enabled and absent when disabled.
     */
    fun setAutoShowEnabled(value: Boolean) {
        if (value != autoShowEnabled) {
            autoShowEnabled = value
            AdLog.log(this, "Set auto show enabled: $value", 3)
            val history = ServiceLocator.screenHistory
            synchronized(history.lock) {
                // Rotates the list once under `history.lock`: each entry leaves the front and
                // returns to the back unless it was cleared or is this ad. For example, [A, this,
                // cleared] becomes [A], then [A, this] when enabling.
                for (i in history.renderers.indices) {
                    val reference = history.renderers.removeFirst()
                    val item = reference.get()
                    if (item != null && item != this) {
                        history.renderers.add(reference)
                    }
                }

                if (value) {
                    history.renderers.add(WeakReference(this))
                }
            }
        }
    }

    /**
     * The activity is kept only weakly as `lastActivity`. Event 7 records format and mode before
     * any check, so it is sent even when the show is then refused.
     */
    override fun tryToShow(activity: Activity?, automatic: Boolean) {
        val activityTracker = ServiceLocator.contextService
        if (activity != null) {
            activityTracker.lastActivity = WeakReference(activity)
        }
        showAutomatic = automatic
        val event = MainAdSettings.createEvent(7, request.casId)
        if (event != null) {
            event.setFormat(request.format)
            val mode = if (showAutomatic) "A" else "M"
            event.writer.name("show_mode")
            event.writer.value(mode)
            MainThread.sendEvent(event)
        }
        // A positive timeout blocks the show with code 11 and the remaining whole seconds are
        // logged; for example, 4500 ms is logged as 4.
        val timeout = getTimeout()
        if (timeout > 0) {
            AdLog.log(this, "Ad will be available in ${timeout / 1000} seconds", 3)
            notifyShowFailed(AdError(11), null)
            return
        }
        // Posts `tryShow` with one retry allowed for a screen that is not interactive.
        showDelayed(0, true)
    }

    /**
     * Logs with the source name when content is given. It then notifies the listeners unless
     * silenced, and always sends event 8 with `error_code` and `show_mode`.
     */
    fun notifyShowFailed(error: AdError, content: AdContent?) {
        val message = "Show Failed: $error"
        if (content != null) {
            if (AdLog.isEnabled(this, 6)) {
                AdLog.log(this, content.sourceName + ": " + message, 6)
            }
        } else {
            AdLog.log(this, message, 6)
        }

        // Automatic show does not report these codes to the callbacks
        val silent = showAutomatic && when (error.code) {
            1, 11, 12, 13 -> true
            else -> false
        }

        if (!silent) {
            try {
                screenListener?.onAdFailedToShow(request.format, error)
                adEventListener?.onFailed(error.message)
            } catch (e: Throwable) {
                AdLog.log(this, "On Ad Failed To Show " + Log.getStackTraceString(e), 6)
            }
        }
        // The event listener is dropped and `onAdShowFailed` runs even when the failure was
        // silenced.
        adEventListener = null
        onAdShowFailed(error)
        val event = MainAdSettings.createEvent(8, request.casId)
        if (event != null) {
            event.writer.name("error_code")
            event.writer.value(error.code)
            event.writer.name("show_mode")
            event.writer.value(if (showAutomatic) "A" else "M")
            val impressionTracker = impressionTracker
            // The impression is attached only when content was given and a tracker exists;
            // otherwise only the format is set.
            if (content != null && impressionTracker != null) {
                event.attach(impressionTracker, null)
            } else {
                event.setFormat(request.format)
            }
            MainThread.sendEvent(event)
        }
    }

    final override fun loadAd(context: Context?, mode: Int) {
        // Refused with code 12 while this ad is displayed, so a reload can only follow the release
        // of `shownAd`.
        if (shownAd == this) {
            AdLog.log(
                this,
                "Ad load requested, but a screen ad is still being displayed. Please wait for the screen ad to be dismissed before loading a new one.",
                5
            )
            notifyFailed(AdError(12, "Ad load requested, but a screen ad is still being displayed"))
            return
        }
        // Ready content that is not expired is reported as loaded again
        val lastContent = currentAd
        // Unexpired content is reported as loaded again without a new request.
        if (lastContent != null && !lastContent.isExpired) {
            AdLog.log(this, "Ad load requested, but an ad is already ready to be shown.", 3)
            bindLoadedAd(lastContent)
            return
        }
        // If we have pending ad - set it as current and trigger OnLoaded event
        val pendingContent = pendingContent
        // Cleared before `onAdLoaded`. Since `shownAd` is not this ad here, `onAdLoaded` passes
        // the content to super instead of storing it again.
        if (pendingContent != null) {
            this.pendingContent = null

            if (AdLog.isEnabled(this, 2)) {
                AdLog.log(this, pendingContent.sourceName + ": Restore as pending content", 2)
            }

            onAdLoaded(request, pendingContent)
            return
        }
        super.loadAd(context, mode)
    }

    /**
     * A set `screenListener` takes precedence, and it is told only when an impression tracker
     * exists. The `LoadCallback` list is used only without one, and only for the interstitial and
     * rewarded subclasses.
     */
    override fun bindLoadedAd(content: AdContent) {
        val screenListener = screenListener
        if (screenListener != null) {
            val impressionTracker = impressionTracker
            if (impressionTracker != null) {
                screenListener.onAdReady(impressionTracker)
            }
        } else {
            eventListeners?.let { listener ->
                val type = when (this) {
                    is InterstitialScreenAd -> AdType.Interstitial
                    is RewardedScreenAd -> AdType.Rewarded
                    else -> null
                } ?: return@let
                var element = listener.first()
                while (element != null) {
                    // The next element is read before the callback, and each callback's exception
                    // is logged on its own, so one failing listener doesn't stop the rest.
                    val next = element.next()
                    try {
                        (element.value() as LoadCallback).onAdReady(type)
                    } catch (e: Throwable) {
                        Log.e("CAS.AI", "From event", e)
                    }
                    element = next
                }
            }
        }
    }

    final override fun onAdLoaded(request: MediationAdRequest, content: AdContent) {
        // During its own impression the content is held back. A later `loadAd` delivers it, and a
        // newer result replaces any held one.
        if (this == shownAd) {
            pendingContent = content

            if (AdLog.isEnabled(this, 2)) {
                AdLog.log(this, content.sourceName + ": Saved as pending content during impression", 2)
            }

            return
        }
        super.onAdLoaded(request, content)
    }

    final override fun onAdFailed(content: AdContent, error: AdError) {
        // Failures from content not on screen are ignored. A displayed ad frees the slot, clears,
        // reports with the content and reloads when `autoReload` is set.
        if (this == shownAd) {
            shownAd = null

            clearAd(false)
            notifyShowFailed(error, content)
            if (autoReload) {
                loadAd(null, 1)
            }
        }
    }

    override fun onContentError(error: AdError) {
        // With no `screenListener` the safe call yields null, so the event-listener branch runs.
        // It returns early on an empty list.
        screenListener?.onAdFailedToLoad(request.format, error)
                ?: eventListeners?.let { listener ->
                    if (listener.first() == null) return@let
                    val type = when (this) {
                        is InterstitialScreenAd -> AdType.Interstitial
                        is RewardedScreenAd -> AdType.Rewarded
                        else -> null
                    } ?: return@let
                    val message = error.message
                    var element = listener.first()
                    while (element != null) {
                        val next = element.next()
                        try {
                            (element.value() as LoadCallback).onAdFailed(type, message)
                        } catch (e: Throwable) {
                            Log.e("CAS.AI", "From event", e)
                        }
                        element = next
                    }
                }
    }

    final override fun isLoaded(): Boolean {
        // False while displayed, even though content may still be held.
        return shownAd != this && super.isLoaded()
    }

    final override fun destroyInstance() {
        // Ignored while displayed. Otherwise the ad also leaves the auto-show renderers and
        // destroys any held pending content, logging a failure.
        if (shownAd == this) {
            AdLog.log(
                this,
                "The Destroy() call is ignored, the ad is still displayed",
                3
            )
        } else {
            super.destroyInstance()
            adEventListener = null
            setAutoShowEnabled(false)
            try {
                pendingContent?.destroy()
                pendingContent = null
            } catch (e: Throwable) {
                AdLog.log(this, "Destroy pending content " + Log.getStackTraceString(e), 6)
            }
        }
    }

    final override fun onAdImpression(impression: ImpressionTracker) {
        impressionListener?.onImpression(impression)
        // The event listener receives impressions only if it also implements
        // `AdImpressionListener`.
        val listener = adEventListener
        (listener as? AdImpressionListener)?.onAdImpression(impression)
    }

    companion object {

        @JvmField
        val lastFinishTime = AtomicLong(0L)

        /**
         * Shared by all screen ads, and cancelled and cleared in `onShown` and `clearAd`.
         */
        @JvmField
        var pendingCancelable: Cancelable? = null

        /**
         * The one screen ad treated as on screen across all instances, or null.
         */
        @JvmField
        var shownAd: ScreenAd? = null

        fun findBestCachedAd(source: LoadController): ScreenAdContent? {
            var bestUnit: AdUnit? = null
            // Only unskipped units holding a ready non-`AdChain` ad count. A later unit replaces
            // the best unless the best is strictly pricier, so ties go to the later unit.
            for (unit in source.bidding.units) {
                if (!unit.isSkipped) {
                    val ad = unit.ad
                    if (ad != null && ad !is AdChain
                        && (bestUnit == null || !(bestUnit.costPerMille > unit.costPerMille))
                    ) {
                        bestUnit = unit
                    }
                }
            }
            // With no bidding candidate, the rank -10.0 lets almost any ready waterfall unit win.
            val netRank = if (bestUnit != null) bestUnit.costPerMille else -10.0
            // The waterfall is asked on every lookup, even when the bidding unit wins.
            val poolUnit = source.waterfall.findReadyUnit()
            // The waterfall unit wins only when strictly pricier. With a best bid of 3.0, a 3.5
            // waterfall unit wins, while 3.0 or 2.5 keeps the bid.
            if (poolUnit != null && netRank < poolUnit.costPerMille) {
                bestUnit = poolUnit
            }
            // Null when no unit qualifies or the presented ad is not a screen ad.
            return bestUnit?.presentAd() as? ScreenAdContent
        }
    }
}
