package com.velvovik.internal

/**
 * For example, padded("Error", ':') returns a builder holding "Error:".
 */
internal object TextUtils {
    /** The text followed by [separator], ready for more to be appended. */
    @JvmStatic
    fun padded(text: String, separator: Char): StringBuilder = StringBuilder(text).append(separator)
}
