package com.velvovik.sdk

import android.app.Application
import android.content.Context

/**
 * Application.getProcessName needs API level 28 or later.
 */
object ProcessUtils {
    /** Whether this process is the app's main one, named like its package. */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean = Application.getProcessName() == context.packageName
}
