package com.velvovik.internal.content

import android.util.Log
import ads.AdError2

/**
 * Ad error that keeps the [cause] of a failure.
 */
internal class LoadException(
    title: String,
    @JvmField val cause: Throwable
) : AdError2(0, title) {

    override fun toString(): String {
        // The full stack trace of cause is appended, so the string spans several lines.
        return "$message\nCause: ${Log.getStackTraceString(cause)}"
    }
}
