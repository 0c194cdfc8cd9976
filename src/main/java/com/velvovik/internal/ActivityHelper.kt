/*
 * Reads an activity's manifest entry with no extra flags, so the returned info carries no metadata
 * bundle.
 */
package com.velvovik.internal

import android.app.Activity
import android.content.pm.ActivityInfo

internal object ActivityHelper {
    /** The manifest entry of [activity]. */
    @JvmStatic
    fun getInfo(activity: Activity): ActivityInfo =
        activity.packageManager.getActivityInfo(activity.componentName, 0)
}
