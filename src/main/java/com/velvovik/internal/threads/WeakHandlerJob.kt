/*
 * Cancellable handle for scheduled work that holds the runnable only weakly, so scheduling does
 * not keep the work alive.
 */
package com.velvovik.internal.threads

import android.os.Handler
import com.velvovik.internal.WeakHolder
import com.velvovik.sdk.base.ScheduledJob
import java.lang.ref.WeakReference

internal class WeakHandlerJob(work: Runnable, handler: CallbackHandler) : ScheduledJob {

    private var handler: Handler? = handler

    private val holder = WeakHolder(WeakReference(work))

    override fun setHandler(handler: Handler?) {
        this.handler = handler
    }

    override val isScheduled: Boolean
        get() = holder.reference?.get() != null && handler != null

    override fun run() {
        (holder.reference?.get() as Runnable?)?.run()
        // Clearing both references makes the job run its work at most once and makes isScheduled
        // false, which stops CallbackHandler from repeating it.
        holder.reference = null
        handler = null
    }

    override fun cancel() {
        val action = holder.reference?.get() as Runnable?
        if (action != null) {
            // schedule sends the original action as the message callback, so this removes those
            // pending messages.
            handler?.removeCallbacks(action)
            holder.reference = null
        }
        handler = null
    }
}
