package com.velvovik.sdk.base

import android.os.Handler

/** A task posted with a delay that can take itself off its handler again. */
interface CancellableTask : Runnable {
    fun cancelTimeout()

    fun isScheduled(): Boolean

    /**
     * MainThread.postDelayed sets this before posting, so cancelTimeout can remove it.
     */
    fun setTimeoutHandler(handler: Handler)
}
