package com.velvovik.sdk.nativead

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.velvovik.sdk.android.SdkConstants
import kotlin.math.roundToInt

/** Shows a rating as a row of stars, one for each whole point, each as tall as the view. */
class StarRatingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val star = context.getDrawable(SdkConstants.STAR_ICON)

    var rating: Double? = null
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        val size = height
        // roundToInt rounds half up: 3.5 gives 4 stars, 3.4 gives 3; null or a negative rating
        // draws none.
        repeat((rating ?: 0.0).roundToInt()) {
            // Square stars side by side: star i spans i·h to (i+1)·h, so 4 stars need a width of
            // 4h.
            star?.setBounds(it * size, 0, (it + 1) * size, size)
            star?.draw(canvas)
        }
    }
}
