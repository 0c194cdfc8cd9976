package com.velvovik.internal.content.nativead

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import ads.AdSize
import com.velvovik.sdk.android.AdLayouts
import com.velvovik.sdk.android.AdResourceIds
import com.velvovik.sdk.android.SdkConstants
import com.velvovik.sdk.nativead.NativeAdView

fun NativeAdView.applyAdLayout(adSize: AdSize, root: FrameLayout) {
    // Determine layout size constants.
    val normalSize = 0
    val largeSize = 1
    val auto = 2
    val smallSize = 3

    // Calculate the real size of the ad.
    val adRealSize = when {
        // Size buckets by height in dp: below 50 small, 50 to 89 normal, 90 to 199 large, 200 and
        // up auto.
        adSize.height < 50 -> smallSize // For ExtraSmall (< 50).
        adSize.height < 90 -> normalSize // For Small (50 - 89).
        adSize.height < 200 -> largeSize // For Medium (90 - 199).
        else -> auto // For Large (>= 200).
    }

    // Select the appropriate layout resource based on the real size.
    val layoutRes = when (adRealSize) {
        auto -> {
            // A square size counts as tall; 350x500 picks LARGE_TALL, 500x350 picks LARGE_WIDE,
            // 300x300 falls back to LARGE.
            val isTall = adSize.height >= adSize.width
            if (isTall && adSize.width >= 350 && adSize.height >= 500) {
                AdLayouts.LARGE_TALL
            } else if (!isTall && adSize.width >= 500 && adSize.height >= 350) {
                AdLayouts.LARGE_WIDE
            } else {
                AdLayouts.LARGE
            }
        }

        // Both normal and large heights share the MEDIUM layout and differ only in the text sizing
        // applied below.
        smallSize -> AdLayouts.SMALL
        else -> AdLayouts.MEDIUM
    }

    // Clear previous views.
    removeAllViews()

    // Inflate the selected layout resource.
    LayoutInflater.from(context).inflate(layoutRes, root, true)
    // Forces the first inflated child to fill the root regardless of the size declared in the
    // layout file.
    root.getChildAt(0)?.layoutParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
    )

    // Assign views from the inflated layout.
    adChoicesView = findViewById(AdResourceIds.AD_CHOICES)
    headlineView = findViewById(AdResourceIds.HEADLINE)
    bodyView = findViewById(AdResourceIds.BODY)
    callToActionView = findViewById(AdResourceIds.CALL_TO_ACTION)
    // Clears any theme tint so the rounded blue drawable below shows with its own color.
    callToActionView?.backgroundTintList = null
    callToActionView?.apply {
        background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.rgb(66, 133, 244))
            val density = this@applyAdLayout.context.resources.displayMetrics.density
            // 20dp corner radius rounded to whole pixels, e.g. 60.5 truncated to 60 at density
            // 3.0.
            cornerRadius = (20 * density + 0.5f).toInt().toFloat()
        }
    }
    priceView = findViewById(AdResourceIds.PRICE)
    adLabelView = findViewById(AdResourceIds.AD_LABEL)
    advertiserView = findViewById(AdResourceIds.ADVERTISER)
    storeView = findViewById(AdResourceIds.STORE)
    iconView = findViewById(AdResourceIds.ICON)
    mediaView = findViewById(AdResourceIds.MEDIA)
    starRatingView = findViewById(AdResourceIds.STAR_RATING)
    (starRatingView as? TextView)?.apply {
        ContextCompat.getDrawable(this@applyAdLayout.context, SdkConstants.STAR_ICON)?.apply {
            setTint(Color.rgb(66, 133, 244))
        }.let {
            setCompoundDrawablesWithIntrinsicBounds(
                it, null, null, null
            )
        }
    }
    reviewCountView = findViewById(AdResourceIds.REVIEW_COUNT)
    // Non-null type: every layout must contain this container, or the background assignment for
    // LARGE_TALL throws.
    val containerView = findViewById<LinearLayout>(AdResourceIds.CONTAINER)
    val density = context.resources.displayMetrics.density

    // Apply custom settings of the NativeAdView based on the layout selected.
    if (layoutRes == AdLayouts.LARGE_TALL || layoutRes == AdLayouts.LARGE_WIDE) {
        // For large tall and wide layouts, use a dark background;
        // the tall layout also gets a rounded translucent container.
        setBackgroundColor(Color.rgb(50, 50, 50))
        if (layoutRes == AdLayouts.LARGE_TALL) {
            containerView!!.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // Alpha 100 of 255 keeps the container about 40% opaque over the dark background.
                setColor(Color.argb(100, 50, 50, 50))
                cornerRadius = (18 * density + 0.5f).toInt().toFloat()
            }
        }
    } else {
        // For other layouts, use a white background and an ad label
        // with a transparent background and a stroke border.
        setBackgroundColor(Color.WHITE)
        adLabelView?.apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.TRANSPARENT)
                cornerRadius = (2 * density + 0.5f).toInt().toFloat()
                setStroke(
                    (1 * density + 0.5f).toInt(),
                    Color.rgb(66, 133, 244)
                )
            }
        }
    }

    // For non-large layouts, apply additional responsive sizing adjustments.
    if (adRealSize != auto) {
        mediaView?.imageScaleType = ImageView.ScaleType.CENTER_CROP
        iconView?.apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            val params = layoutParams
            // Assumes the icon already has layout params from inflation; the icon is as wide as
            // the ad is high, in pixels.
            params.width = adSize.getHeightPx(this@applyAdLayout.context)
            layoutParams = params
        }
        // Captions are 17sp in the large bucket and 9sp in small and normal buckets.
        val captionSize = if (adRealSize == largeSize) 17f else 9f
        if (adRealSize == largeSize) {
            headlineView?.textSize = 20f
            priceView?.textSize = 17f
            bodyView?.textSize = 17f
            callToActionView?.apply {
                textSize = 17f
                // Caps the button at 160dp, e.g. 480px at density 3.0.
                val width = this@applyAdLayout.context.resources.displayMetrics.density * 160 + 0.5f
                maxWidth = width.toInt()
            }
        }
        adLabelView?.textSize = captionSize
        advertiserView?.textSize = captionSize
        storeView?.textSize = captionSize
        reviewCountView?.textSize = captionSize
    }
}
