package com.velvovik.internal.services

import android.app.Dialog
import java.lang.ref.WeakReference

/** The consent dialog last created (DialogFactory, SheetDialog), known while it is on screen. */
internal class ConsentUi {
    /**
     * Weak, so a dismissed dialog can be collected; activeDialog is then null, as it is once the
     * dialog stops showing.
     */
    private var lastDialog: WeakReference<Dialog>? = null

    val activeDialog: Dialog?
        get() = lastDialog?.get()?.takeIf { it.isShowing }

    fun track(dialog: Dialog) {
        lastDialog = WeakReference(dialog)
    }
}
