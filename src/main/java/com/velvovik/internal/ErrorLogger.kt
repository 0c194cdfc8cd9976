/*
 * Checks the level before formatting, so the stack trace is built only when that logger would
 * print it.
 */
package com.velvovik.internal

import com.velvovik.mediation.AdLog

internal object ErrorLogger {
    @JvmStatic
    fun log(error: Throwable, message: StringBuilder, logger: Any?, level: Int) {
        if (AdLog.isLoggable(logger, level)) AdLog.log(logger, ErrorFormat.append(error, message), level)
    }
}
