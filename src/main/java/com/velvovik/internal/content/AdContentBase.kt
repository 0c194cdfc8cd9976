/*
 * Base for one ad content load: it reads context, activity, settings, privacy and debug state from
 * ServiceLocator and carries the unit settings picked for the load. It is also its own timeout
 * task: setTimeoutHandler marks a timeout as pending, and run() turns expiry into a TIMEOUT error.
 * handleError logs the failure with its duration and cancels the pending timeout.
 */
package com.velvovik.internal.content

import android.app.Activity
import android.app.Application
import android.os.Handler
import ads.AdError2
import com.velvovik.internal.mediation.MediationUnitSettings
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.MediationPrivacy
import com.velvovik.mediation.MediationSettings
import com.velvovik.mediation.core.LoadListener
import com.velvovik.sdk.base.CancellableTask
import java.util.HashSet

internal abstract class AdContentBase(@JvmField var casId: String)
    : ParameterHolder(null), CancellableTask, LoadListener {

    @JvmField var loaderInfo: MediationUnitSettings? = null
    /**
     * Non-null exactly while a timeout is pending, which is what isScheduled() reports.
     */
    @JvmField var timeoutHandler: Handler? = null
    /**
     * 0 means not started, so getLoadDuration() then reports 0 ms.
     */
    @JvmField var loadStartTime = 0L

    final override fun getCasId(): String {
        return casId
    }

    final override fun getLoaderName(): String {
        return loaderInfo?.label ?: ""
    }

    override fun getSettings(): MediationSettings {
        return ServiceLocator.settings
    }

    final override fun getPrivacy(): MediationPrivacy {
        return ServiceLocator.privacy
    }

    final override fun getContext(): Application? {
        return ServiceLocator.contextService.getApplication()
    }

    final override fun getCurrentActivity(): Activity? {
        return ServiceLocator.contextService.currentActivity()
    }

    /**
     * Reports error 13 through handleError when no activity is available, so callers need only a
     * null check.
     */
    final override fun requireActivity(): Activity? {
        return getCurrentActivity() ?: run {
            handleError(AdError2(13))
            null
        }
    }

    final override fun isDebugMode(): Boolean {
        return ServiceLocator.isDebugMode()
    }

    final override fun cancelTimeout() {
        timeoutHandler?.removeCallbacks(this)
        timeoutHandler = null
    }

    final override fun isScheduled(): Boolean {
        return timeoutHandler != null
    }

    final override fun setTimeoutHandler(handler: Handler) {
        timeoutHandler = handler
    }

    fun getLoadDuration(): Long {
        return if (loadStartTime > 0L) System.currentTimeMillis() - loadStartTime else 0L
    }

    override fun handleError(error: AdError2) {
        val logLevel = when {
            error.code == 10 -> 5
            error.code == 8 -> 5
            error is LoadException -> 5
            else -> 2
        }

        if (AdLog.isLoggable(this, logLevel)) {
            AdLog.log(this, "Failed: $error [${getLoadDuration()} ms]", logLevel)
        }

        cancelTimeout()
    }

    final override fun getAllowedSet(): Set<Any>? {
        val superSet = super.getAllowedSet()
        val loaderSet = loaderInfo?.getAllowedSet()
        return if (loaderSet != null) {
            // Copies into a new set so neither input changes; e.g. {a} plus {b} gives {a, b}, and
            // a null super set starts empty.
            HashSet<Any>(superSet ?: HashSet()).apply {
                addAll(loaderSet)
            }
        } else superSet
    }

    final override fun run() {
        // Cleared first since this callback has already fired, leaving nothing for cancelTimeout()
        // to remove.
        timeoutHandler = null
        handleError(AdError2.TIMEOUT)
    }
}
