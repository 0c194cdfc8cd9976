/*
 * Polls a view on the main handler and reports an impression once it has been on screen for enough
 * checks. Polling starts in init, repeats every 250 ms, and stops on close, expiry or loss of
 * either weak reference.
 */
package com.velvovik.internal.content

import android.graphics.Rect
import android.view.View
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.base.MainThread

import java.io.Closeable
import java.lang.ref.WeakReference

internal class ViewImpressionTracker(view: View, adContent: MediationAd) : Runnable, Closeable {

    private val viewRef = WeakReference(view)
    private val contentRef = WeakReference(adContent)
    /**
     * 500 / 250 gives 2 visible checks.
     */
    private var checksLeft = 500L / PERIOD
    private val visibleRect = Rect()

    init {
        MainThread.handler.post(this)
    }

    override fun close() {
        // Safe to call repeatedly.
        if (checksLeft <= 0) return
        checksLeft = 0
        viewRef.clear()
        MainThread.handler.removeCallbacks(this)
    }

    override fun run() {
        // Re-posts itself every PERIOD until the view was visible on enough checks.

        val view = viewRef.get() ?: return
        val adContent = contentRef.get() ?: return
        if (adContent.isExpired()) return

        // The count drops only on visible checks, and the checks need not be consecutive.
        if (view.getGlobalVisibleRect(visibleRect) && --checksLeft <= 0) {
            adContent.onViewImpression(view)
            adContent.impressionTracker = null
            return
        }

        MainThread.handler.postDelayed(this, PERIOD)
    }

    private companion object {
        const val PERIOD = 250L
    }
}
