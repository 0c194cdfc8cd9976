package com.velvovik.sdk.base

import android.os.Handler

/** A job sent to a handler that knows whether it is still waiting there. */
interface ScheduledJob : Runnable, Cancelable {
    val isScheduled: Boolean

    /**
     * Takes null, unlike CancellableTask.setTimeoutHandler, which needs a handler.
     */
    fun setHandler(handler: Handler?)
}
