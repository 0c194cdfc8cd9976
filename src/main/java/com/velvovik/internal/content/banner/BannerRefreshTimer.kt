/*
 * Counts how long a banner stays on screen and asks its renderer to load a new ad once that count
 * reaches the refresh interval. scheduleRefresh starts the counting, and each run() checks the
 * banner's visibility and adds one to refreshCount. When refreshCount reaches the interval, run()
 * stops the timer and calls loadAd with mode 2. The renderer is held only weakly, so the timer
 * does not keep it alive. The running flag is the shared switch: it is set once per start, cleared
 * by run() or cancel(), and isScheduled reports it.
 */
package com.velvovik.internal.content.banner

import android.graphics.Rect
import android.os.Handler
import android.util.Log
import android.view.View
import com.velvovik.internal.WeakHolder
import com.velvovik.mediation.AdLog
import com.velvovik.sdk.base.MainThread
import com.velvovik.sdk.base.ScheduledJob as RefreshScheduler
import cas.SdkVersions
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

internal class BannerRefreshTimer(renderer: BannerRenderer) : RefreshScheduler {

    /**
     * Weak link back to the renderer; run() and cancel() stop or skip their work when it has been
     * collected.
     */
    @JvmField
    val rendererRef = WeakHolder(WeakReference<BannerRenderer>(renderer))

    @JvmField
    val running = AtomicBoolean(false)

    /**
     * Count of visible ticks so far; it is kept across pauses so a resumed timer continues where
     * it stopped, and the renderer resets it to 0 when a new ad is bound.
     */
    @Volatile
    @JvmField
    var refreshCount = 0

    /**
     * Handler given through setHandler; cancel() removes pending runs from it and then drops it.
     */
    @JvmField
    var handler: Handler? = null

    override fun setHandler(handler: Handler?) {
        this.handler = handler
    }

    fun scheduleRefresh(renderer: BannerRenderer) {
        // Starts only while an ad is shown and no new ad is loading or loaded.
        if (renderer.currentAd == null || renderer.loaded || renderer.loading) return
        // A negative interval falls back to SdkVersions.defaultRefreshSec.
        val refreshSec = if (renderer.refreshSec < 0) {
            SdkVersions.defaultRefreshSec
        } else {
            renderer.refreshSec
        }
        // An interval of 0 turns refresh off; with refreshSec 30 and refreshCount 12, counting
        // resumes from 12.
        if (refreshSec >= 1 && refreshSec >= refreshCount) {
            // getAndSet stops a second call from scheduling a duplicate run while one is active.
            if (!running.getAndSet(true)) {
                AdLog.log(renderer, "Refresh ad resumed from ${refreshCount} sec", Log.VERBOSE)
                MainThread.handler.schedule(1000, this)
            }
        }
    }

    override val isScheduled: Boolean get() {
        return running.get()
    }

    override fun run() {
        if (running.get()) {
            val renderer = rendererRef.reference?.get() as BannerRenderer?
            val view: View? = renderer?.container
            // With no renderer, no container or a load already running, the timer stops without
            // counting.
            if (renderer == null || view == null || renderer.loading) {
                running.set(false)
                return
            }

            if (view.visibility == View.VISIBLE) {
                val r = Rect()
                // Counts only when more than half of each side is on screen: for a 320x50 view, a
                // visible rect of 200x30 passes because 200 > 160 and 30 > 25.
                if (view.getLocalVisibleRect(r) && r.width() > view.width / 2 && r.height() > view.height / 2) {
                    refreshCount++

                    val refreshSec = if (renderer.refreshSec < 0) {
                        SdkVersions.defaultRefreshSec
                    } else {
                        renderer.refreshSec
                    }
                    // With refreshSec 30, the run that brings refreshCount to 30 stops the timer,
                    // resets the count and reloads.
                    if (refreshSec in 1..refreshCount) {
                        running.set(false)
                        AdLog.log(renderer, "Refresh ad after $refreshCount sec", Log.VERBOSE)
                        refreshCount = 0
                        renderer.loadAd(null, 2)
                    }
                }
            }
        }
    }

    override fun cancel() {
        // Acts only when the timer was running, so repeated calls log and clear just once.
        if (running.getAndSet(false)) {
            val renderer = rendererRef.reference?.get() as BannerRenderer?
            if (renderer != null) {
                AdLog.log(renderer, "Refresh ad paused after $refreshCount sec", Log.VERBOSE)
            }
            handler?.removeCallbacks(this)
            handler = null
        }
    }
}
