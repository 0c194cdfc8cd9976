/*
 * Handler that runs callbacks with errors caught and repeats scheduled jobs. schedule runs or
 * posts short delays directly. Longer delays travel in a message whose arg1 holds the delay, and
 * dispatchMessage passes that delay back to runSafely for re-scheduling.
 */
package com.velvovik.internal.threads

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Log
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.sdk.base.MainThread
import com.velvovik.sdk.base.ScheduledJob

internal class CallbackHandler(looper: Looper) : Handler(looper) {

    fun runSafely(delay: Int, action: Runnable) {
        try {
            action.run()

            // A job repeats only with a delay over 40 ms, and only if it still reports isScheduled
            // after running, so it can cancel itself during the run.
            if (delay > 40 && action is ScheduledJob && action.isScheduled) {
                schedule(delay, action)
                return
            }
        } catch (e: Throwable) {
            // Errors are reported as UI or BG, depending on the current thread, and are not
            // rethrown.
            ServiceLocator.reportError(
                e,
                if (MainThread.isMainThread()) "UI" else "BG"
            )
        }
    }

    fun schedule(delay: Int, action: Runnable): ScheduledJob? {
        if (delay < 50) {
            // Under 50 ms there is no delay: a delay below 1 on this looper runs inline, any other
            // is posted, and null is returned.
            if (delay < 1 && Looper.myLooper() == looper) {
                runSafely(0, action)
            } else {
                post(action)
            }

            return null
        }

        // A ScheduledJob is bound to this handler; any other runnable gets a cancellable
        // WeakHandlerJob, while the message keeps the original action.
        val job = (action as? ScheduledJob)?.also { it.setHandler(this) }
            ?: WeakHandlerJob(action, this)

        val message = Message.obtain(this, action)
        message.arg1 = delay
        try {
            return if (sendMessageAtTime(message, SystemClock.uptimeMillis() + delay))
                job
            else {
                AdLog.log(ServiceLocator, "Send job failed. See warnings for information", Log.ERROR)
                null
            }
        } catch (e: IllegalStateException) {
            AdLog.log(
                ServiceLocator,
                "Send job failed " + Log.getStackTraceString(e),
                Log.ERROR
            )
            return null
        }
    }

    override fun dispatchMessage(msg: Message) {
        msg.callback?.let {
            runSafely(msg.arg1, it)
        }
    }
}
