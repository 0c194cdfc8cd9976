/*
 * Wraps a loaded AppLovin MAX native ad in the mediation layer's native ad model. The constructor
 * copies text, rating, icon and image assets into inherited fields, and a MaxNativeAdWrapper then
 * overrides several of them with its inner casNative values. Rendering rebinds the caller's asset
 * views through a MaxNativeAdViewBinder, puts a TrackedNativeAdView under the caller's view and
 * asks the loader's native loader to render; detaching undoes that swap. adInfo is the shared
 * state: destroy nulls it and releases the ad through the loader, after which isExpired returns
 * true and the view factories get nothing from MAX.
 */
package com.velvovik.adapters.applovin

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.velvovik.adapters.applovin.core.MaxNativeAdWrapper
import com.velvovik.adapters.applovin.core.NativeAdAdapter
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.isLoggable
import com.velvovik.mediation.log
import com.velvovik.sdk.nativead.NativeAssets
import ads.AdError2 as AdError
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

internal class AppLovinNativeAd(
    ad: MaxNativeAd,
    info: MaxAd,
    private val loader: NativeAdLoader
) : MediationNativeAd() {

    /**
     * A null value marks the ad as destroyed; NativeAdLoader also compares this by identity to
     * route revenue, click and expiry callbacks to this wrapper.
     */
    var adInfo: MaxAd? = info
        private set

    init {
        headline = ad.title
        body = ad.body
        advertiser = ad.advertiser
        callToAction = ad.callToAction
        starRating = ad.starRating
        adLabel = "Ad"
        mediaContentAspectRatio = ad.mediaContentAspectRatio
        // Stays 0 unless a wrapped ad supplies its own required height below.
        mediaContentHeightRequired = 0
        hasVideoContent = ad.mediaView != null
        // Media starts as "MAX gave a media view"; a main image below also sets it to true.
        hasMediaContent = hasVideoContent
        hasAdChoices = ad.optionsView != null

        ad.icon?.let {
            icon = it.drawable
            iconUri = it.uri
        }
        ad.mainImage?.let {
            mediaImage = it.drawable
            mediaImageUri = it.uri
            hasMediaContent = true
        }

        // For wrapped ads the inner values take priority over those read from MaxNativeAd;
        // hasAdChoices is replaced only when the inner value is non-null.
        if (ad is MaxNativeAdWrapper) {
            val mediation = ad.casNative
            hasVideoContent = mediation.hasVideoContent
            mediaContentHeightRequired = mediation.mediaContentHeightRequired
            reviewCount = mediation.reviewCount
            adLabel = mediation.adLabel
            price = mediation.price
            store = mediation.store
            mediation.hasAdChoices?.let { hasAdChoices = it }
        }
    }

    // Assigns a generated id when the view has none; a missing view maps to NO_ID
    private fun View?.ensureViewId(): Int {
        if (this == null) {
            return View.NO_ID
        }
        if (id == View.NO_ID) {
            id = View.generateViewId()
        }
        return id
    }

    override fun createAdChoicesContentView(context: Context): View? {
        val optionsView = adInfo?.nativeAd?.optionsView
        if (optionsView != null) {
            // The options view may still sit in an earlier container and must be detached first,
            // because addView throws for a view that already has a parent.
            try {
                (optionsView.parent as? ViewGroup)?.removeView(optionsView)
            } catch (_: Throwable) {
            }
            return FrameLayout(context).apply {
                addView(optionsView)
                // A 15dp square in pixels, e.g. density 2.75 gives 41.25, rounded to 41 px.
                val size = (context.resources.displayMetrics.density * 15f).roundToInt()
                layoutParams = FrameLayout.LayoutParams(size, size)
            }
        }
        return null
    }

    override fun createMediaContentView(context: Context): View? {
        // Falls back to the base media view when MAX supplies none.
        return adInfo?.nativeAd?.mediaView
            ?: super.createMediaContentView(context)
    }

    override fun destroy() {
        super.destroy()
        // Taking the old value and nulling the field makes a repeated destroy release the MAX ad
        // only once.
        adInfo?.let {
            adInfo = null
            loader.getNativeLoader().destroy(it)
        }
    }

    /**
     * Expired when the base says so, when the ad was destroyed or has no native assets, when MAX
     * flags it, or when the wrapped inner ad reports expiry.
     */
    override fun isExpired(): Boolean {
        if (super.isExpired()) {
            return true
        }
        val nativeAd = adInfo?.nativeAd
        if (nativeAd == null) {
            listener?.let {
                val reason = if (adInfo == null) "AL Ad Info not found" else "AL Native Ad not found"
                if (it.isLoggable(Log.DEBUG)) {
                    it.log(sourceName + ": " + reason, Log.DEBUG)
                }
            }
            return true
        }

        if (nativeAd.isExpired) {
            return true
        }

        if (nativeAd is MaxNativeAdWrapper) {
            val casNative = nativeAd.casNative
            if (casNative.isExpired()) {
                listener?.let {
                    if (it.isLoggable(Log.DEBUG)) {
                        it.log(sourceName + ": Content in Wrapper is Expired", Log.DEBUG)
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
        // Expects the TrackedNativeAdView added by onRenderedInView as the first child; if it is
        // not there, nothing past the base call runs.
        val trackedView = view.getChildAt(0) as? TrackedNativeAdView ?: return
        (adInfo?.nativeAd as? MaxNativeAdWrapper)?.let { nativeAd ->
            try {
                nativeAd.casNative.onDetachFromView(trackedView, container, assets)
            } catch (e: Throwable) {
                Log.e("CAS.AI", "onDetachFromView failed", e)
            }
        }
        // Restores the layout from before rendering: the container is taken out of the tracked
        // view it was bound into and put back directly under view.
        view.removeView(trackedView)
        (container.parent as? ViewGroup)?.removeView(container)

        view.addView(container)
    }

    override fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAssets,
        listener: MediationAdListener
    ) {
        val ad = adInfo
        val nativeAd = ad?.nativeAd
        if (nativeAd == null) {
            listener.onAdError(this, AdError.NOT_READY)
            return
        }

        // The container becomes the MAX view's content, so it leaves view here and is re-parented
        // through TrackedNativeAdView below.
        view.removeView(container)

        // Missing asset views map to NO_ID and views without an id get a generated one, so the
        // binder can find each one inside the container; the options slot uses the first child of
        // the AdChoices view.
        val binder = MaxNativeAdViewBinder.Builder(container)
            .setTitleTextViewId(assets.headlineView.ensureViewId())
            .setBodyTextViewId(assets.bodyView.ensureViewId())
            .setCallToActionButtonId(assets.callToActionView.ensureViewId())
            .setAdvertiserTextViewId(assets.advertiserView.ensureViewId())
            .setIconImageViewId(assets.iconView.ensureViewId())
            .setMediaContentViewGroupId(assets.mediaView.ensureViewId())
            .setOptionsContentViewGroupId(
                assets.adChoicesView?.getChildAt(0).ensureViewId()
            )


        val nativeView = TrackedNativeAdView(binder.build(), view.context)
        view.addView(nativeView)
        // A false render result is thrown as an exception, not reported through onAdError.
        if (!loader.getNativeLoader().render(nativeView, ad))
            throw Exception("Internal AppLovinSdk native ad render exception")

        // The inner adapter gets the listener as a weak reference, then renders its own content
        // into the tracked view.
        if (nativeAd is MaxNativeAdWrapper) {
            (nativeAd.casNative.listener as? NativeAdAdapter)
                ?.setListenerRef(WeakReference(listener))
            nativeAd.casNative.onRenderedInView(
                nativeView,
                container,
                assets,
                listener
            )
        }
    }

}
