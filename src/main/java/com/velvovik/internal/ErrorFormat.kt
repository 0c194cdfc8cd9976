package com.velvovik.internal

import android.util.Log

/**
 * The caller's builder is appended to as well, not copied.
 */
internal object ErrorFormat {
    /** The builder's text followed by the error and its stack trace. */
    @JvmStatic
    fun append(error: Throwable, builder: StringBuilder): String =
        builder.append(Log.getStackTraceString(error)).toString()
}
