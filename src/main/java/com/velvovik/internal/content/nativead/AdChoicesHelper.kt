/*
 * Builds a tappable ad-choices icon for a native ad and sends each tap's url to the shared click
 * handler.
 */
package com.velvovik.internal.content.nativead

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.sdk.android.SdkConstants

fun createAdChoicesView(context: Context, url: String?): ImageView? {
    // Callers get null, not an icon, when there is no url or the drawable is missing.
    if (url.isNullOrEmpty()) return null
    val icon = ResourcesCompat.getDrawable(
        context.resources, SdkConstants.AD_CHOICES_ICON, context.theme
    ) ?: return null
    val density = context.resources.displayMetrics.density
    // Converts 15 dp to whole pixels, rounding to nearest: at density 2.0 this is 30 px.
    val iconSize = (15 * density + 0.5f).toInt()
    return ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        setImageDrawable(icon)
        setTag("ad_choices")
        setOnClickListener {
            onAdChoicesClick(url, it)
        }
        layoutParams = FrameLayout.LayoutParams(iconSize, iconSize)
    }
}

fun onAdChoicesClick(url: String, view: View) {
    ServiceLocator.clickHandler.handleClick(url)
}
