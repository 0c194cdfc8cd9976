package com.velvovik.mediation

import android.util.Log
import com.velvovik.internal.services.ServiceLocator

/**
 * The SDK's log: lines go to logcat under "CAS.AI", prefixed with the tag of the object that
 * writes them. Levels are Android's; below WARN a line is written only in debug mode.
 */
object AdLog {
    const val TAG = "CAS.AI"

    @JvmStatic
    fun tagOf(source: Any?): String = when (source) {
        is LogTagProvider -> source.logTag
        is String -> source
        // A null source still gets a tag, so its lines read "CAS: message".
        null -> "CAS"
        else -> source.javaClass.simpleName
    }

    /**
     * The source is not read here; only the level and the debug mode decide. isEnabled, isDebug
     * and write all end here too.
     */
    @JvmStatic
    fun isLoggable(source: Any?, level: Int): Boolean = level >= Log.WARN || ServiceLocator.isDebugMode()

    @JvmStatic
    fun isEnabled(source: Any?, level: Int): Boolean = isLoggable(source, level)

    @JvmStatic
    fun isDebug(source: Any?, level: Int): Boolean = isLoggable(source, level)

    @JvmStatic
    fun log(source: Any?, message: String, level: Int) {
        // Checking first skips looking up the tag and joining the line when it would be dropped.
        if (isLoggable(source, level)) Log.println(level, TAG, tagOf(source) + ": " + message)
    }

    @JvmStatic
    fun write(source: Any?, message: String, level: Int) = log(source, message, level)
}

fun LogTagProvider.log(message: String, level: Int) = AdLog.log(this, message, level)

fun LogTagProvider.isLoggable(level: Int): Boolean = AdLog.isLoggable(this, level)
