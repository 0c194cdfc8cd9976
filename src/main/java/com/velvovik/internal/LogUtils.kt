/*
 * Writes the message and details joined with no separator, under the given tag and level.
 */
package com.velvovik.internal

import android.util.Log

internal object LogUtils {
    @JvmStatic
    fun println(message: String, details: String, level: Int, tag: String) {
        Log.println(level, tag, message + details)
    }
}
