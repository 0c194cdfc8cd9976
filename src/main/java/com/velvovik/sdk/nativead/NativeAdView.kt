package com.velvovik.sdk.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import ads.AdSize
import com.velvovik.internal.content.nativead.NativeAdViewRenderer
import com.velvovik.internal.content.nativead.applyAdLayout

/**
 * The view of a native ad: the app's own asset views, set in the slots below, or one of the SDK's
 * templates after [setAdTemplateSize]. Its children go into the renderer's frame.
 */
class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), NativeAssets {

    internal val renderer = NativeAdViewRenderer(context)

    override var headlineView: TextView? = null
    override var bodyView: TextView? = null
    override var callToActionView: TextView? = null
    override var advertiserView: TextView? = null
    override var storeView: TextView? = null
    override var priceView: TextView? = null
    override var adLabelView: TextView? = null
    override var reviewCountView: TextView? = null
    override var iconView: ImageView? = null
    override var mediaView: CASMediaView? = null

    /** A TextView, a StarRatingView or a RatingBar. */
    override var starRatingView: View? = null
    override var adChoicesView: CASChoicesView? = null

    /**
     * adLabelView and adChoicesView are left out, so clicks on them never open the ad.
     */
    override val clickableViews: List<View>
        get() = listOfNotNull(
            headlineView, bodyView, callToActionView, advertiserView, storeView, priceView,
            reviewCountView, iconView, mediaView, starRatingView
        )

    init {
        // The renderer's frame is this view's direct child; every other child goes into that
        // frame.
        super.addView(renderer.container, -1, renderer.resolveLayoutParams(null))
    }

    /** The app's views go into the renderer's frame; the frame, or a network's view that wraps it, into this view. */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // A network's view that wraps the frame comes back here as the frame's parent and must
        // stay a direct child; anything else, the app's inflated views included, goes into the
        // frame.
        if (child === renderer.container || child === renderer.container.parent) super.addView(child, index, params)
        else renderer.container.addView(child, index, params)
    }

    /**
     * Clears only the frame's content, so the frame stays and later children still have a place.
     */
    override fun removeAllViews() = renderer.container.removeAllViews()

    /** Shows the SDK's template for [size] (in dp) in place of the content. */
    fun setAdTemplateSize(size: AdSize) {
        renderer.adSize = size
        applyAdLayout(size, renderer.container)
        // Rebuilt from this view's current layout params, which are null until it has a parent.
        renderer.container.layoutParams = renderer.resolveLayoutParams(layoutParams)
    }

    /** Binds [ad] into the asset views, texts included; null unbinds the ad shown. */
    fun setNativeAd(ad: NativeAd?) = renderer.bindContent(ad, this, true)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // After super, so the renderer sees this view already attached.
        renderer.onViewAttached(this)
    }
}
