/*
 * Fills the asset views of a NativeAdView from a MediationNativeAd: texts, star rating text,
 * media, the ad-choices badge and the icon. Each binder skips a view the NativeAdView lacks and
 * hides a view the ad has nothing for, so a reused view keeps no content from an earlier ad. The
 * renderer calls these in turn, each in its own try block. bindMediaView reads the renderer's
 * adSize, so that size should be set before binding.
 */
package com.velvovik.internal.content.nativead

import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.ViewUtils
import com.velvovik.internal.services.ImageLoadTag
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.log
import com.velvovik.sdk.android.AdResourceIds
import com.velvovik.sdk.nativead.CASChoicesView
import com.velvovik.sdk.nativead.NativeAdView
import kotlin.math.roundToInt

internal object NativeAdBinder {

    fun bindTextAssets(assets: NativeAdView, ad: MediationNativeAd) {
        assets.headlineView?.setTextOrHide(ad.headline)
        assets.bodyView?.setTextOrHide(ad.body)
        assets.callToActionView?.setTextOrHide(ad.callToAction)
        assets.advertiserView?.setTextOrHide(ad.advertiser)
        assets.storeView?.setTextOrHide(ad.store)
        assets.priceView?.setTextOrHide(ad.price)
        assets.adLabelView?.setTextOrHide(ad.adLabel)
        assets.reviewCountView?.setTextOrHide(ad.reviewCount)

        val starRatingView = assets.starRatingView
        // Only a TextView rating is filled here. StarRatingView and RatingBar are set later by the
        // renderer, which also overrides this visibility and hides ratings below 3.
        if (starRatingView is TextView) {
            val rating: String? = ad.starRating?.let {
                // Rounds to one decimal before formatting. For example, 4.26 becomes 42.6, rounds
                // to 43, then 4.3, giving "4.3".
                String.format("%.1f", (it.toDouble() * 10).roundToInt() / 10.0)
            }
            starRatingView.setTextOrHide(rating)
        }
    }

    /**
     * The slot is rebuilt on each bind. Old content is removed, then the slot is hidden if the
     * renderer's size is shorter than this ad's media needs or if the ad supplies no media view.
     */
    fun bindMediaView(adView: NativeAdView, ad: MediationNativeAd) {
        val mediaView = adView.mediaView ?: return
        mediaView.removeAllViews()

        val size = adView.renderer.adSize
        if (size != null) {
            if (size.height < ad.mediaContentHeightRequired) {
                mediaView.visibility = View.GONE
                return
            }
            // In layouts taller than 300 the width follows the scale type: CENTER_CROP fills the
            // parent and other types wrap. At a height of 250 the width stays as it was.
            if (size.height > 300) {
                mediaView.layoutParams?.also {
                    it.width = if (mediaView.imageScaleType == ImageView.ScaleType.CENTER_CROP) {
                        ViewGroup.LayoutParams.MATCH_PARENT
                    } else ViewGroup.LayoutParams.WRAP_CONTENT
                    mediaView.layoutParams = it
                }
            }
        }

        val mediaContentView = ad.createMediaContentView(mediaView.context)
        if (mediaContentView == null) {
            mediaView.visibility = View.GONE
            if (ServiceLocator.isDebugMode()) ad.listener?.log("MediaContentView is null", Log.INFO)
            return
        }
        // The content view may still sit in an earlier parent, and addView throws for a child that
        // already has one.
        ViewUtils.detachFromParent(mediaContentView)

        mediaView.aspectRatio = ad.mediaContentAspectRatio

        (mediaContentView as? ImageView)?.scaleType = mediaView.imageScaleType

        mediaView.addView(mediaContentView, FrameLayout.LayoutParams(-1, -1))
        mediaView.visibility = View.VISIBLE
    }

    /**
     * Drops any click listener left from an earlier binding, then shows the view only for
     * non-empty text, so both null and "" hide it.
     */
    fun TextView?.setTextOrHide(text: String?) {
        if (this == null) return
        if (hasOnClickListeners()) setOnClickListener(null)
        setText(text)
        visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Reuses the NativeAdView's ad-choices view or creates one once, adds it to the renderer's
     * container and stores it on the NativeAdView for later binds.
     */
    fun bindAdChoices(assets: NativeAdView, container: FrameLayout, position: Int, ad: MediationNativeAd) {
        val adChoices = assets.adChoicesView ?: CASChoicesView(container.context).also {
            assets.adChoicesView = it
            container.addView(it)
        }
        // 0 is top-left, 2 bottom-right and 3 bottom-left. 1 and every other value fall back to
        // top-right.
        adChoices.gravity = when (position) {
            0 -> Gravity.TOP or Gravity.LEFT
            2 -> Gravity.BOTTOM or Gravity.RIGHT
            3 -> Gravity.BOTTOM or Gravity.LEFT
            else -> Gravity.TOP or Gravity.RIGHT
        }
        adChoices.removeAllViews()
        if (adChoices.hasOnClickListeners()) {
            adChoices.setOnClickListener(null)
        }
        // If the ad has no icon the method returns here, leaving the badge emptied but with its
        // visibility unchanged.
        val icon = ad.createAdChoicesContentView(adChoices.context) ?: return
        ViewUtils.detachFromParent(icon)
        adChoices.addView(icon)
        adChoices.visibility = View.VISIBLE
    }

    fun bindIconView(assets: NativeAdView, ad: MediationNativeAd) {
        val iconView = assets.iconView ?: return

        if (iconView.contentDescription == null) iconView.contentDescription = "Ads icon"

        // Cancel an image load still pending for this view.
        try {
            // The tag and its request are cleared before cancel, so a later bind finds nothing
            // left to cancel. A failure here is only logged and the new icon still binds.
            val tagKey = AdResourceIds.iconLoadTagKey
            val loadTag = iconView.getTag(tagKey) as? ImageLoadTag
            if (loadTag != null) {
                iconView.setTag(tagKey, null)
                val request = loadTag.request
                if (request != null) {
                    loadTag.request = null
                    request.cancel()
                }
            }
        } catch (e: Throwable) {
            ErrorLogger.log(e, StringBuilder("Failed to cancel load image "), ServiceLocator, Log.ERROR)
        }

        val icon = ad.icon
        // A ready drawable wins over a URI. It is set even when null, so a previous ad's icon is
        // cleared before any asynchronous load.
        iconView.setImageDrawable(icon)

        if (icon != null) {
            iconView.visibility = View.VISIBLE
        } else {
            val iconUri = ad.iconUri
            // Uri.EMPTY counts as no icon. With a usable URI the view is shown at once and the
            // loader fills it later.
            if (iconUri != null && iconUri != Uri.EMPTY) {
                iconView.visibility = View.VISIBLE
                ServiceLocator.imageLoader.loadImage(iconView, iconUri)
            } else iconView.visibility = View.GONE
        }
    }

}
