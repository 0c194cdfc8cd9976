/*
 * Keeps one consent platform active at a time and routes its result back to the caller. A flow
 * enters through tryPresentPending or launchPlatform, which picks a ConsentPlatform, stores it in
 * platform and posts it to the main thread. The platform later calls endFlow, which clears
 * platform at once and posts finishFlow to resolve, store and report the final status. While
 * platform is set, a second launch reports 13, and platforms compare themselves with it to ignore
 * work after being replaced.
 */
package com.velvovik.internal.consent

import android.util.Log
import ads.ConsentFlow
import ads.ConsentFlow.DismissListener
import com.velvovik.internal.CommonUtils
import com.velvovik.internal.ViewUtils
import com.velvovik.internal.main.MainAdAdapter as MainServices
import com.velvovik.internal.main.MainConfigListener as ServiceListener
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.LogTagProvider
import com.velvovik.sdk.base.MainThread

internal class ConsentFlowManager : LogTagProvider, ServiceListener {

    override fun getLogTag(): String = "Consent Flow"

    var status = 0
    /**
     * Set only while a platform is active. endFlow clears it before the result is reported, so a
     * new launch is accepted as soon as a flow ends.
     */
    var platform: ConsentPlatform? = null

    var presenting = false
        private set

    var pendingFlow: ConsentFlow? = ConsentFlow()

    /**
     * Overridden by config key consentPlatform, and the current value is kept when the key is
     * absent. With 0 a flow reports without any UI, and with 2 the User Messaging Platform is
     * tried first. switchToSimple sets 1 so later launches go straight to the simple dialog.
     */
    var consentPlatform = 2

    /** The IAB consent keys of the app's default SharedPreferences, mirrored once configured. */
    @JvmField val preferences = ConsentPreferences()

    override fun onMainConfigured(services: MainServices) {
        services.config.let {
            consentPlatform = it.optInt("consentPlatform", consentPlatform)
        }
        ServiceLocator.contextService.application?.let { preferences.attach(it) }
    }

    fun endFlow(newStatus: Int, listener: DismissListener?) {
        platform = null
        presenting = false
        MainThread.handler.post { finishFlow(newStatus, this, listener) }
    }

    /**
     * Returns true only when a launch has been posted. The pending flow is taken before any check,
     * so it is tried at most once.
     */
    fun tryPresentPending(): Boolean {
        val flow = pendingFlow ?: return false
        pendingFlow = null
        if (!flow.isEnabled) return false

        if (consentPlatform == 0) {
            val listener = flow.dismissListener
            status = if (ServiceLocator.consentSettings.isUnavailable()) {
                5
            } else 4
            reportStatus(status, listener)
            return false
        }

        AdLog.log(this, "Presented automatically", Log.DEBUG)
        presenting = true
        // The initialization waits for the flow; the watchdog lets it go on once the flow ends.
        ServiceLocator.initQueue.hold()
        MainThread.handler.post { presentFlow(this, flow) }
        return true
    }

    fun reportStatus(status: Int, listener: DismissListener?) {
        AdLog.log(this, "Status: " + when(status) {
            3 -> "obtained"
            4 -> "not required"
            5 -> "unavailable"
            11 -> "no internet connection"
            12 -> "failed without UI Context"
            13 -> "failed due to another dialog already shown"
            else -> "failed internal"
        }, Log.DEBUG)

        // Handler.post queues the call even on the main thread, so the listener runs after the
        // caller returns.
        if (listener != null) MainThread.handler.post { notifyDismiss(this, listener, status) }
    }

    fun launchPlatform(flow: ConsentFlow, forced: Boolean, retryable: Boolean) {
        pendingFlow = null
        if (this.platform != null) {
            reportStatus(13, flow.dismissListener)
            return
        }
        if (consentPlatform == 0) {
            // Ending with no listener only clears state. finishFlow runs later and writes status
            // again from resolveStatus(5), while the listener hears only from the reportStatus
            // below.
            endFlow(5, null)
            val listener = flow.dismissListener
            status = if (ServiceLocator.consentSettings.isUnavailable()) {
                5
            } else 4
            reportStatus(status, listener)
            return
        }

        // When bit 1 of ServiceLocator.flags is clear and the flow carries an activity, the launch
        // is handed to ActivityLaunch on the main thread and nothing below runs.
        if ((ServiceLocator.flags and 1) != 1) {
            val flowActivity = flow.activity
            if (flowActivity != null) {
                MainThread.handler.post(
                    ActivityLaunch(flowActivity, flow, forced, retryable)
                )
                return
            }
        }
        val application = ServiceLocator.contextService.application ?: run {
            endFlow(12, null)
            reportStatus(12, flow.dismissListener)
            return
        }

        var platform: ConsentPlatform? = null

        if (consentPlatform == 2) {
            // The class lookup keeps the platform from being built when UMP is absent. A
            // construction failure is logged and also falls back.
            if (CommonUtils.findClass("com.google.android.ump.UserMessagingPlatform") != null) {
                AdLog.log(this, "Create Google User Messaging platform", Log.DEBUG)
                try {
                    platform = ConsentFactory.createPlatform(application)
                } catch (e: Exception) {
                    AdLog.log(this, "Failed " + Log.getStackTraceString(e), Log.WARN)
                }
            }
            if (platform == null) {
                AdLog.log(this, "Google User Messaging platform not included in build", Log.DEBUG)
            }
        }
        val sdkPlatform = platform ?: let {
            AdLog.log(this, "Create Simple GDPR platform", Log.DEBUG)
            GdprConsentDialog()
        }

        sdkPlatform.forced = forced
        sdkPlatform.activity = flow.activity
        sdkPlatform.listener = flow.dismissListener
        sdkPlatform.privacyPolicyUrl = flow.privacyPolicyUrl
        sdkPlatform.debugGeography = flow.debugGeography
        sdkPlatform.debugGeographyEnabled = flow.forceTesting || ServiceLocator.isTestMode()
        // Retryable launches keep cancelable at its default of true and allow three tries on
        // status 11. Other launches are cancelable only when no activity was given.
        if (retryable) {
            sdkPlatform.retryCount = 3
        } else {
            sdkPlatform.cancelable = flow.activity == null
        }
        this.platform = sdkPlatform
        presenting = true
        // showRequested starts false, so the first run calls prepare.
        MainThread.handler.post(sdkPlatform)
    }

    companion object {
        /**
         * resolveStatus may replace the raw status before it is stored and reported. Unless
         * consent is already handled, the watchdog is scheduled so the initialization held in
         * tryPresentPending can go on.
         */
        private fun finishFlow(
            newStatus: Int,
            manager: ConsentFlowManager,
            listener: DismissListener?
        ) {
            manager.apply {
                val status = ServiceLocator.consentSettings.resolveStatus(newStatus)

                this.status = status
                presenting = false

                reportStatus(status, listener)

                if (!ServiceLocator.isConsentHandled()) {
                    ViewUtils.scheduleWatchdog(ServiceLocator.watchdogTask)
                }
            }
        }

        /**
         * Catches every Throwable, so a failing listener is logged instead of escaping into the
         * main-thread loop.
         */
        private fun notifyDismiss(manager: ConsentFlowManager, listener: DismissListener, status: Int) {
            try {
                listener.onDismiss(status)
            } catch (e: Throwable) {
                AdLog.log(manager, "On dismiss listener " + Log.getStackTraceString(e), Log.ERROR)
            }
        }

        private fun presentFlow(manager: ConsentFlowManager, flow: ConsentFlow) {
            manager.launchPlatform(flow, false, true)
        }
    }
}
