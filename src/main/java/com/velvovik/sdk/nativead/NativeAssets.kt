package com.velvovik.sdk.nativead

import android.view.View
import android.widget.ImageView
import android.widget.TextView

/** The asset views of a native ad, as a network registers them. */
interface NativeAssets {
    val headlineView: TextView?
    val bodyView: TextView?
    val callToActionView: TextView?
    val advertiserView: TextView?
    val storeView: TextView?
    val priceView: TextView?
    val starRatingView: View?
    val mediaView: CASMediaView?
    val iconView: ImageView?
    val adChoicesView: CASChoicesView?

    /** The views that open the ad when clicked. */
    val clickableViews: List<View>
}
