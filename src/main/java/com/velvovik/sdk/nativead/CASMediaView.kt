package com.velvovik.sdk.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

/** The media slot of a native ad view: holds the network's media view. */
class CASMediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** How an image from the network fills the slot. */
    var imageScaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_INSIDE

    /** The media's width / height; above 0, a height that is not fixed follows the width. */
    var aspectRatio = 0f
        set(value) {
            field = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // A height the parent fixes wins; a width of 0 also leaves normal measuring.
        if (aspectRatio > 0f && width > 0 && heightMode != MeasureSpec.EXACTLY) {
            // For example, 320 px wide at 16/9 (1.78) gives 180 px tall.
            var height = (width / aspectRatio).toInt()
            // Under AT_MOST the ratio's height is capped to the room given.
            if (heightMode == MeasureSpec.AT_MOST) height = minOf(height, MeasureSpec.getSize(heightMeasureSpec))
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
