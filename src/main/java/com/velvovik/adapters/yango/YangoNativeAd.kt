/*
 * Adapts an SDK native ad to the mediation native-ad model. The constructor copies the SDK assets
 * into inherited fields and works out the media flags and aspect ratio. The create methods supply
 * optional ad-choices and media views. onRenderedInView wraps the host container in a NativeAdView
 * and binds the asset views through the SDK. This object registers as the event listener at
 * construction, which routes clicks and impressions here, and destroy unregisters it.
 */
package com.velvovik.adapters.yango

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.sdk.nativead.NativeAssets
import com.yandex.mobile.ads.common.AdBindingResult
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.nativeads.MediaView
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdEventListener
import com.yandex.mobile.ads.nativeads.NativeAdView
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder
import ads.AdError2
import kotlin.math.roundToInt

internal class YangoNativeAd(private val nativeAd: NativeAd, context: Context) : MediationNativeAd(),
    NativeAdEventListener {
    /**
     * createMediaContentView creates this lazily and reuses it, so onRenderedInView binds the same
     * instance it handed out. It stays null if that method was never called or there is no media
     * content.
     */
    private var mediaView: MediaView? = null

    init {
        nativeAd.setNativeAdEventListener(this)
        creativeId = nativeAd.adInfo.extractCreativeId()

        nativeAd.adAssets.also { assets ->
            headline = assets.title
            advertiser = assets.domain
            adLabel = assets.sponsored
            callToAction = assets.callToAction
            price = assets.price
            // When a warning text is present, it takes the body slot instead of the body.
            body = assets.warning?.value ?: assets.body

            // A null drawable leaves icon and mediaImage at their inherited values.
            val resolvedDrawable = assets.icon?.drawable
            if (resolvedDrawable != null) {
                icon = resolvedDrawable
            }
            val resolvedImage = assets.image?.drawable
            if (resolvedImage != null) {
                mediaImage = resolvedImage
            }
            hasAdChoices = nativeAd.adAssets.isFeedbackAvailable
            // Reset before deciding. Media assets take priority; without them, a plain image still
            // counts as media content, and its aspect ratio comes from the image's intrinsic size.
            hasMediaContent = false
            mediaContentHeightRequired = 0
            val media = assets.media
            if (media != null) {
                hasMediaContent = true
                hasVideoContent = media.hasVideo
                mediaContentAspectRatio = media.aspectRatio
            } else {
                val currentImage = mediaImage
                if (currentImage != null) {
                    hasMediaContent = true
                    // For example, a 1200 by 628 image gives a ratio of about 1.91.
                    mediaContentAspectRatio =
                        currentImage.intrinsicWidth.toFloat() / currentImage.intrinsicHeight
                }
            }
            starRating = assets.rating?.toDouble()
            reviewCount = assets.reviewCount
        }
    }

    override fun createAdChoicesContentView(context: Context): View? {
        if (nativeAd.adAssets.isFeedbackAvailable) {
            return ImageView(context).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
                // For example, at density 2.0 the view is 30 by 36 pixels.
                val density = context.resources.displayMetrics.density
                layoutParams = FrameLayout.LayoutParams(
                    (15 * density).roundToInt(),
                    (density * 18).roundToInt()
                )
            }
        }
        return null
    }

    override fun createMediaContentView(context: Context): View? {
        // A view is created only when media content was detected, and repeat calls return the same
        // view.
        if (mediaView == null && hasMediaContent) {
            mediaView = MediaView(context)
        }
        return mediaView
    }

    override fun destroy() {
        super.destroy()
        // Clearing the listener means later SDK events no longer reach this destroyed ad.
        nativeAd.setNativeAdEventListener(null)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onImpression(data: ImpressionData?) {
        reportImpressionData(data)
    }

    override fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAssets,
        listener: MediationAdListener
    ) {
        // The binder is built on a NativeAdView, so the container is moved out of view, into a new
        // NativeAdView, and that wrapper is added back to view.
        val nativeAdView = NativeAdView(view.context)
        view.removeView(container)
        nativeAdView.addView(container)
        view.addView(nativeAdView)

        val viewBinder = NativeAdViewBinder.Builder(nativeAdView)
            .setTitleView(assets.headlineView)
            .setDomainView(assets.advertiserView)
            .setCallToActionView(assets.callToActionView)
            .setPriceView(assets.priceView)
            .setSponsoredView(assets.adLabelView)
            .setReviewCountView(assets.reviewCountView)
            .setIconView(assets.iconView)
            .setMediaView(mediaView)
            .setFeedbackView(assets.adChoicesView?.getChildAt(0) as? ImageView)
            .apply {
                val bodyView = assets.bodyView
                if (bodyView != null) {
                    // The body slot holds the warning text when the ad provided one
                    if (bodyView.text?.toString() == nativeAd.adAssets.warning?.value) {
                        setWarningView(bodyView)
                    } else {
                        setBodyView(bodyView)
                    }
                }
            }
            .build()

        when (val bindingResult = nativeAd.bindNativeAd(viewBinder)) {
            is AdBindingResult.Success -> {
                // The wrapper is made visible only after a successful bind.
                nativeAdView.visibility = View.VISIBLE
            }
            is AdBindingResult.Failure -> {
                // When the missing asset is named, the error carries that name. Otherwise the
                // binding exception's message is passed on.
                val missingAssetName = bindingResult.missingAssetName
                listener.onAdError(
                    this, if (missingAssetName != null) AdError2(
                        2,
                        "Missing asset view for $missingAssetName"
                    ) else AdError2(bindingResult.exception.message)
                )
            }
        }
    }
}
