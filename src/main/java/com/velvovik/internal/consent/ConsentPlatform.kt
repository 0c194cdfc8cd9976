/*
 * Base for a consent UI that runs as a main-thread Runnable: run calls prepare until showRequested
 * is true, then show, and any throw ends the flow with 10. ConsentFlowManager fills the public
 * fields before posting it. Every entry point first checks that the manager's platform is still
 * this instance, so a replaced or ended platform does nothing. Outcomes go through endWithStatus,
 * which retries, parks until an activity resumes, or ends the flow through the manager.
 */
package com.velvovik.internal.consent

import android.app.Activity
import android.util.Log
import ads.ConsentFlow.DismissListener
import com.velvovik.internal.TextUtils
import com.velvovik.internal.ViewUtils
import com.velvovik.internal.content.screen.ScreenAdTimeouts
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.sdk.base.MainThread

internal abstract class ConsentPlatform : Runnable {

    var showRequested = false

    var cancelable = true
    var forced = false
    var debugGeographyEnabled = false
    var debugGeography = 1
    /**
     * Tries left on status 11. Starting from 3, two reruns follow (3 to 2, then 2 to 1), and the
     * third failure ends the flow.
     */
    var retryCount = 0

    var privacyPolicyUrl: String? = null

    var activity: Activity? = null

    var listener: DismissListener? = null

    abstract fun prepare()

    abstract fun show()

    /**
     * A simple dialog has nothing to fall back to, so it ends with 10. Otherwise the replacement
     * copies every setting and becomes the manager's platform, which leaves this instance inert.
     * It then runs at once on the current thread, and consentPlatform 1 makes later launches skip
     * the User Messaging Platform.
     */
    fun switchToSimple() {
        val manager = ServiceLocator.consentFlowManager
        if (manager.platform != this) return

        if (this is GdprConsentDialog) {
            manager.endFlow(10, listener)
            return
        }

        manager.consentPlatform = 1
        AdLog.log(manager, "Create Simple GDPR platform", Log.DEBUG)

        val simple = GdprConsentDialog()
        simple.listener = listener
        simple.activity = activity
        simple.privacyPolicyUrl = privacyPolicyUrl
        simple.cancelable = cancelable
        simple.forced = forced
        simple.debugGeographyEnabled = debugGeographyEnabled
        simple.debugGeography = debugGeography
        simple.retryCount = retryCount

        manager.platform = simple

        simple.run()
    }

    /**
     * Takes the given activity, or else the current one. Each unusable case, including a visible
     * fullscreen ad, ends with 12 and returns null. A usable activity is stored for later runs.
     */
    fun resolveActivity(): Activity? {
        val activity = activity ?: ServiceLocator.contextService.currentActivity()
        if (activity == null) {
            AdLog.log(ServiceLocator.consentFlowManager, "Activity is null", Log.ERROR)
            endWithStatus(12)
            return null
        }
        if (activity.window == null) {
            AdLog.log(ServiceLocator.consentFlowManager, "Activity with null windows is passed in.", Log.ERROR)
            endWithStatus(12)
            return null
        }
        if (activity.isDestroyed) {
            AdLog.log(ServiceLocator.consentFlowManager, "Activity is destroyed", Log.ERROR)
            endWithStatus(12)
            return null
        }
        if (ScreenAdTimeouts.isShowingAd()) {
            AdLog.log(ServiceLocator.consentFlowManager, "Fullscreen Ad is visible", Log.WARN)
            endWithStatus(12)
            return null
        }

        this.activity = activity
        return activity
    }

    open fun endWithStatus(status: Int) {
        val manager = ServiceLocator.consentFlowManager
        if (manager.platform != this) return
        when(status) {
            11 -> {
                manager.apply {
                    // Inside apply, retryCount and listener resolve to this platform's fields,
                    // since the manager has neither.
                    if (retryCount <= 1 || ServiceLocator.consentSettings.isRetryDisabled()) {
                        endFlow(status, listener)

                    } else {
                        retryCount--
                        MainThread.postDelayed(1000, this@ConsentPlatform)
                        return
                    }
                }
            }
            12 -> {
                // A cancelable platform drops the activity and stays silent until an activity is
                // next resumed, when it runs again. The listener is kept and no status is reported,
                // and the initialization does not wait for it.
                if (cancelable) {
                    activity = null
                    ServiceLocator.tryRunAfterActivity(this)
                    if (!ServiceLocator.isConsentHandled()) ViewUtils.scheduleWatchdog(ServiceLocator.watchdogTask)
                    return
                }
                manager.endFlow(status, listener)
            }
            else -> {
                manager.endFlow(status, listener)
            }
        }
        // Once the flow has ended, the instance drops its activity and listener.
        activity = null
        listener = null
    }

    override fun run() {
        val manager = ServiceLocator.consentFlowManager
        if (manager.platform != this) return

        try {
            if (showRequested) {
                show()
            } else {
                prepare()
            }
        } catch (e: Throwable) {
            val what = if (showRequested) "Show failed" else "Prepare failed"
            AdLog.log(manager, TextUtils.padded(what, ' ')
                .append(Log.getStackTraceString(e)).toString(), Log.WARN)

            endWithStatus(10)
        }
    }
}
