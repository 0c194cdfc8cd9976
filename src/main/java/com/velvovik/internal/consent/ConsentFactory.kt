/*
 * Builds the consent UI pieces: a bottom-sheet dialog assembled entirely through reflection on the
 * Material classes, and the platform backed by the User Messaging Platform. ConsentFlowManager
 * calls createPlatform inside a try block and falls back to the simple dialog when it throws.
 */
package com.velvovik.internal.consent

import android.app.Activity
import android.app.Dialog
import android.content.Context
import com.velvovik.sdk.android.ResourceIds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

internal object ConsentFactory {

    /**
     * A reflected method missing at runtime throws NoSuchMethodException out of this call. The
     * returned dialog ignores back and outside taps, and it opens fully expanded with dragging
     * turned off.
     */
    fun createBottomSheetDialog(activity: Activity): Dialog {
        val dialog = BottomSheetDialog::class.java.getConstructor(Context::class.java)
            .newInstance(activity)
        BottomSheetDialog::class.java.getMethod("setCancelable", Boolean::class.java)
            .invoke(dialog, false)
        BottomSheetDialog::class.java.getMethod("setDismissWithAnimation", Boolean::class.java)
            .invoke(dialog, true)
        BottomSheetDialog::class.java.getMethod("setContentView", Int::class.java)
            .invoke(dialog, ResourceIds.consentDialogLayout)
        val behavior = BottomSheetDialog::class.java.getMethod("getBehavior")
            .invoke(dialog)
        behavior.javaClass.apply {
            getMethod("setDraggable", Boolean::class.java)
                .invoke(behavior, false)
            getMethod("setState", Int::class.java)
                .invoke(behavior, BottomSheetBehavior.STATE_EXPANDED)
        }
        return dialog
    }

    fun createPlatform(context: Context): ConsentPlatform = UmpConsentPlatform(context)

}
