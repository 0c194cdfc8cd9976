package com.velvovik.internal.consent

import android.app.Activity
import android.app.Dialog
import com.velvovik.internal.services.ServiceLocator

/**
 * The dialog is tracked as soon as it is made, before the caller shows it.
 */
internal object DialogFactory {

    /** The consent bottom sheet of ConsentFactory, known to consentUi while it is shown. */
    fun create(activity: Activity): Dialog =
        ConsentFactory.createBottomSheetDialog(activity).also { ServiceLocator.consentUi.track(it) }
}
