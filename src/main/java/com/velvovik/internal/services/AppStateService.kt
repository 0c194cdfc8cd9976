/*
 * Registers itself for lifecycle callbacks on the first Application it is attached to, tracks the
 * most recently resumed activity, and runs queued tasks when an activity next resumes. attach must
 * run before runAfterActivity accepts tasks, because it is what sets the application. getContext
 * prefers a live activity and otherwise falls back to the application.
 */
package com.velvovik.internal.services

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.velvovik.internal.content.screen.ScreenAdTimeouts
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainConfigListener
import com.velvovik.mediation.ContextService
import java.lang.ref.WeakReference

/** Follows the app's activities: which one is in front. */
internal class AppStateService : ContextService, MainConfigListener, Application.ActivityLifecycleCallbacks {
    private var application: Application? = null
    /**
     * A weak reference, so a finished activity can still be garbage collected.
     */
    @JvmField var lastActivity: WeakReference<Activity>? = null
    private val afterActivity = ArrayList<Runnable>()

    /** True when the application is new: it is taken and its activities watched. */
    fun attach(context: Context): Boolean {
        val app = context.applicationContext as? Application ?: return false
        // Attaching to the same application again returns false, so the callbacks are never
        // registered twice.
        if (application === app) return false
        application = app
        // An activity passed as the context is remembered at once rather than at its first resume.
        lastActivity = (context as? Activity)?.let { WeakReference(it) }
        app.registerActivityLifecycleCallbacks(this)
        return true
    }

    override fun getApplication(): Application? = application

    /**
     * Throws before attach when no live activity is known.
     */
    override fun getContext(): Context = currentActivity() ?: application
        ?: throw IllegalStateException("The SDK has no context yet")

    /**
     * A finishing or destroyed activity yields null, so getContext falls back to the application.
     */
    override fun currentActivity(): Activity? =
        lastActivity?.get()?.takeIf { !it.isFinishing && !it.isDestroyed }

    fun runAfterActivity(task: Runnable): Boolean {
        // Before attach no lifecycle callbacks are registered, so the task could never run; the
        // caller gets false instead.
        if (application == null) return false
        synchronized(afterActivity) { afterActivity.add(task) }
        return true
    }

    override fun onMainConfigured(adapter: MainAdAdapter) = Unit

    override fun onActivityResumed(activity: Activity) {
        lastActivity = WeakReference(activity)
        ScreenAdTimeouts.onActivityChanged(activity)
        // The list is copied and cleared under the lock, and the tasks run outside it; a task
        // added while they run waits for the next resume.
        val tasks = synchronized(afterActivity) { afterActivity.toList().also { afterActivity.clear() } }
        tasks.forEach { it.run() }
    }

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) {
        // Compared by identity, so destroying an older activity after a newer one resumed leaves
        // the newer one tracked.
        if (lastActivity?.get() === activity) lastActivity = null
    }
}
