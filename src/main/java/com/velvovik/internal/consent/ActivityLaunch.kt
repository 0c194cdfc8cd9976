package com.velvovik.internal.consent

import android.app.Activity
import ads.ConsentFlow
import com.velvovik.internal.services.ServiceLocator

/**
 * Launches a flow that brought its own activity, on that activity's UI thread once the main looper
 * gets to it. Flag bit 1 is set meanwhile, so the launch goes straight to a platform, which shows
 * in that activity.
 */
internal class ActivityLaunch(
    private val activity: Activity,
    private val flow: ConsentFlow,
    private val forced: Boolean,
    private val retryable: Boolean
) : Runnable {

    override fun run() {
        activity.runOnUiThread {
            // Only bit 1 is touched; any other flag bits are kept.
            ServiceLocator.flags = ServiceLocator.flags or 1
            try {
                ServiceLocator.consentFlowManager.launchPlatform(flow, forced, retryable)
            } finally {
                // Cleared in finally, so an exception in launchPlatform does not leave bit 1 set
                // for later launches.
                ServiceLocator.flags = ServiceLocator.flags and 1.inv()
            }
        }
    }
}
