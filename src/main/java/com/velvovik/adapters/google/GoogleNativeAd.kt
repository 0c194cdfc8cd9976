/*
 * Adapts a Google native ad to the mediation native-ad model. The constructor copies text assets
 * and media details. bindWrapper, called after load, can then override media, label and AdChoices
 * fields from a wrapped MediationNativeAd. On render, the publisher's container is moved inside a
 * NativeAdView, the asset views are registered with it, and the wrapped ad renders as well;
 * detaching reverses this. destroy releases the SDK ad and the wrapper, after which isExpired is
 * true and rendering fails with NOT_READY.
 */
package com.velvovik.adapters.google

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.velvovik.adapters.google.wrapper.AdWrapper
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.sdk.nativead.NativeAssets
import com.google.android.gms.ads.nativead.AdChoicesView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import ads.AdError2 as MediationError
import kotlin.math.roundToInt
import java.lang.ref.WeakReference

class GoogleNativeAd(ad: NativeAd) : MediationNativeAd() {

    private var nativeAd: NativeAd? = ad
    private var mediaContentView: View? = null

    private var wrapper: AdWrapper? = null

    init {
        headline = ad.headline
        body = ad.body
        callToAction = ad.callToAction
        starRating = ad.starRating
        advertiser = ad.advertiser
        store = ad.store
        price = ad.price
        adLabel = "Ad"
        ad.icon?.let {
            icon = it.drawable
            iconUri = it.uri
        }
        hasAdChoices = true
        hasMediaContent = false
        // Media content takes priority. Only when it is absent does the first image supply the
        // media image, its URI and an aspect ratio.
        ad.mediaContent?.let {
            mediaContentAspectRatio = it.aspectRatio
            hasVideoContent = it.hasVideoContent()
            hasMediaContent = true
            mediaImage = it.mainImage
        } ?: ad.images.firstOrNull()?.let {
            hasMediaContent = true
            mediaImage = it.drawable
            mediaImageUri = it.uri
            mediaContentAspectRatio = it.scale.toFloat()
            // A scale of 0 or 1 is not used as the ratio. The drawable's intrinsic size is used
            // instead, so a 1200×628 image gives 1200/628 ≈ 1.91.
            if (mediaContentAspectRatio == 0f || mediaContentAspectRatio == 1f) {
                mediaImage?.let { image ->
                    mediaContentAspectRatio =
                        image.intrinsicWidth.toFloat() / image.intrinsicHeight
                }
            }
        }
        // Video content requires a media height of 120; otherwise none is required.
        mediaContentHeightRequired = if (hasVideoContent) 120 else 0
    }

    private val wrappedAd: MediationNativeAd?
        inline get() {
            // Yields null when there is no wrapper or when its ad is not a MediationNativeAd,
            // which makes every wrapped-ad path below fall back to this adapter's own behaviour.
            return wrapper?.getAd() as? MediationNativeAd
        }

    override fun createAdChoicesContentView(context: Context): View {
        // The wrapped ad's AdChoices view is preferred. The SDK AdChoicesView is only a fallback,
        // and onRenderedInView registers only that type.
        return wrappedAd?.createAdChoicesContentView(context)
            ?: AdChoicesView(context).also { adChoicesView ->
                // 20dp square in pixels
                val size = (context.resources.displayMetrics.density * 20f).roundToInt()
                adChoicesView.layoutParams = FrameLayout.LayoutParams(size, size)
            }
    }

    override fun createMediaContentView(context: Context): View? {
        // The view is built once and cached, so onRenderedInView registers the same instance. A
        // MediaView is built only while the SDK ad still has media content; otherwise the base
        // class's view is used.
        if (mediaContentView == null) {
            mediaContentView = nativeAd?.mediaContent?.let { content ->
                MediaView(context).also {
                    it.setMediaContent(content)
                }
            } ?: super.createMediaContentView(context)
        }
        return mediaContentView
    }

    override fun destroy() {
        super.destroy()
        nativeAd?.destroy()
        nativeAd = null
        wrapper?.destroy()
        wrapper = null
    }

    fun bindWrapper(wrapper: AdWrapper?) {
        this.wrapper = wrapper
        // Values from the wrapped ad overwrite those set in the constructor. The label falls back
        // to "Ad", and hasAdChoices is kept when the wrapped value is null.
        wrappedAd?.let { ad ->
            mediaContentHeightRequired = ad.mediaContentHeightRequired
            mediaContentAspectRatio = ad.mediaContentAspectRatio
            hasMediaContent = ad.hasMediaContent
            mediaImage = ad.mediaImage
            mediaImageUri = ad.mediaImageUri
            reviewCount = ad.reviewCount
            adLabel = ad.adLabel ?: "Ad"
            ad.hasAdChoices?.let { hasAdChoices = it }
        }
    }

    override fun isExpired(): Boolean {
        // A destroyed ad (nativeAd null) counts as expired, and so does a wrapper whose content
        // has expired; that case is logged at debug level when the listener allows it.
        if (super.isExpired() || nativeAd == null) return true
        wrapper?.getAd()?.let {
            if (it.isExpired()) {
                listener?.let { l ->
                    if (AdLog.isLoggable(l, Log.DEBUG)) {
                        AdLog.log(l, sourceName + ": Content in Wrapper is Expired", Log.DEBUG)
                    }
                }
                return true
            }
        }
        return false
    }

    override fun onDetachFromView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAssets
    ) {
        super.onDetachFromView(view, container, assets)

        // Acts only when the first child is a NativeAdView, the layout that onRenderedInView
        // builds.
        val nativeAdView = view.getChildAt(0) as? NativeAdView ?: return

        // Errors from the wrapped ad's detach are swallowed so that the view restoration below
        // still runs.
        try {
            wrappedAd?.onDetachFromView(nativeAdView, container, assets)
        } catch (_: Throwable) {
        }

        // The container is removed from its current parent, the NativeAdView, before it is
        // re-added, because an Android view can only have one parent.
        view.removeView(nativeAdView)
        (container.parent as? ViewGroup)?.removeView(container)
        view.addView(container)
    }

    override fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAssets,
        listener: MediationAdListener
    ) {
        val nativeAd = nativeAd
        if (nativeAd == null) {
            listener.failAd(this, MediationError.NOT_READY)
            return
        }

        // The container is moved into a new NativeAdView, which takes its place under view;
        // onDetachFromView looks for this wrapper as the first child.
        view.removeView(container)
        val nativeAdView = NativeAdView(view.context)
        nativeAdView.addView(container)
        view.addView(nativeAdView)

        assets.headlineView?.let(nativeAdView::setHeadlineView)
        assets.bodyView?.let(nativeAdView::setBodyView)
        assets.callToActionView?.let(nativeAdView::setCallToActionView)
        assets.iconView?.let(nativeAdView::setIconView)
        assets.advertiserView?.let(nativeAdView::setAdvertiserView)
        assets.storeView?.let(nativeAdView::setStoreView)
        assets.priceView?.let(nativeAdView::setPriceView)
        assets.starRatingView?.let(nativeAdView::setStarRatingView)
        // The AdChoices slot is registered only when its first child is an SDK AdChoicesView.
        assets.adChoicesView?.getChildAt(0)?.let { adView ->
            if (adView is AdChoicesView) {
                nativeAdView.adChoicesView = adView
            }
        }
        // A cached MediaView is registered as the media view, and the slot's scale type is copied
        // unless it is CENTER_INSIDE. A plain ImageView is registered as the image asset instead.
        assets.mediaView?.let { mediaSlot ->
            mediaContentView?.let { adView ->
                if (adView is MediaView) {
                    nativeAdView.mediaView = adView
                    if (mediaSlot.imageScaleType != ImageView.ScaleType.CENTER_INSIDE) {
                        adView.setImageScaleType(mediaSlot.imageScaleType)
                    }
                } else if (adView is ImageView) {
                    nativeAdView.imageView = adView
                }
            }
        }
        wrapper?.let {
            // The wrapper receives only a weak reference to the listener, and receives it before
            // the wrapped ad renders.
            it.setListenerRef(WeakReference(listener))
            wrappedAd?.onRenderedInView(nativeAdView, container, assets, listener)
        }
        // The SDK ad is attached last, after every asset view has been registered.
        nativeAdView.setNativeAd(nativeAd)
    }
}
