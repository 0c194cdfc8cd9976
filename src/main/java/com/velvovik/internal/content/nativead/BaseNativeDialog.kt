package com.velvovik.internal.content.nativead

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.velvovik.mediation.MediationNativeAd

/**
 * A dialog that shows a native ad over the whole screen; its content comes from
 * [buildContentView], and a click on a view it listens to closes it.
 */
abstract class BaseNativeDialog(
    activity: Activity,
    @JvmField protected val adContent: MediationNativeAd,
    @JvmField protected val delayMillis: Long,
    theme: Int
) : Dialog(activity, theme), View.OnClickListener {

    abstract fun buildContentView(): View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is built in onCreate rather than in the constructor, so subclass fields are set
        // before buildContentView reads them.
        setContentView(buildContentView())
    }

    override fun onClick(view: View) = dismiss()
}
