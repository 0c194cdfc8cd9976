package com.velvovik.internal.services

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.velvovik.mediation.AdLog

/** Opens the page of a click, such as the AdChoices page, in the app that shows links. */
internal class ClickHandler {
    fun handleClick(url: String) {
        // FLAG_ACTIVITY_NEW_TASK lets the start work when getContext gives the application rather
        // than an activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            ServiceLocator.contextService.getContext().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // With no app for the link, the click is only logged.
            AdLog.log(ServiceLocator, "No app opens $url", Log.WARN)
        }
    }
}
