package com.velvovik.internal.services

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock

/**
 * The user's use of the app since the SDK started: the time spent in the foreground, counted from
 * the SDK's start and from each later start of an activity while none was started.
 */
internal class UserSession : Application.ActivityLifecycleCallbacks {
    /** Milliseconds spent in the foreground before the current stay. */
    @JvmField var totalDuration = 0L

    /** SystemClock.elapsedRealtime() at the start of the current stay in the foreground; 0 when none. */
    @JvmField var startTime = 0L

    private var startedCount = 0

    /**
     * In the foreground while a stay is open.
     */
    val isForeground: Boolean
        get() = startTime != 0L

    fun isActive(): Boolean = isForeground

    /** Starts the first stay, as the app attaches the SDK, and follows the app's activities. */
    fun attach(application: Application) {
        // The first stay starts at attach, since an activity already started then is never seen by
        // onActivityStarted.
        startTime = SystemClock.elapsedRealtime()
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        // The startTime check keeps the stay begun at attach from restarting when the first
        // activity starts after it.
        if (startedCount++ == 0 && startTime == 0L) {
            startTime = SystemClock.elapsedRealtime()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // A stop without a seen start, from an activity started before attach, does not push the
        // count below zero.
        if (startedCount > 0) startedCount--
        if (startedCount == 0 && startTime != 0L) {
            // A stay from 10000 to 25000 adds 15000 ms; the current stay is not in the total until
            // it ends.
            totalDuration += SystemClock.elapsedRealtime() - startTime
            startTime = 0L
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}
