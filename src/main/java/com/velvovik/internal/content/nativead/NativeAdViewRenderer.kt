/*
 * Keeps the rendering state of one NativeAdView: an inner container for the ad-choices badge, the
 * bound mediation ad, its wrapper and the ad size. bindContent first releases the view that last
 * held the previous wrapper, then bindAd clears old listeners, installs the container, fills the
 * assets through NativeAdBinder and arms tracking. trackView registers the ad with its mediation
 * source at most once per bind. It runs at once if the view is attached, otherwise from
 * onViewAttached. It reports expiry, render failure or a successful show to the ad's listener.
 */
package com.velvovik.internal.content.nativead

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RatingBar
import ads.AdError2 as AdError
import ads.AdSize
import com.velvovik.internal.ViewUtils
import com.velvovik.internal.content.LoadException
import com.velvovik.mediation.LogTagProvider
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.isLoggable
import com.velvovik.mediation.log
import com.velvovik.sdk.android.AdResourceIds
import com.velvovik.sdk.base.MainThread
import com.velvovik.sdk.nativead.NativeAd
import com.velvovik.sdk.nativead.NativeAdView
import com.velvovik.sdk.nativead.StarRatingView
import java.lang.ref.WeakReference

internal class NativeAdViewRenderer(
    context: Context
) : LogTagProvider {

    /**
     * Holds the ad-choices view and is handed to the mediation ad on render and detach. bindAd
     * keeps it as a direct child of the bound view.
     */
    val container = FrameLayout(context)

    /**
     * True means no registration is pending, so trackView does nothing. bindAd sets it false only
     * after every asset is bound.
     */
    var tracked = true
    var currentAd: MediationNativeAd? = null
    var adContent: NativeAdWrapper? = null
    var adSize: AdSize? = null

    override fun getLogTag(): String = "Native Ad View"

    /**
     * Null or non-wrapper content only clears adContent and currentAd, after the previously used
     * view is released.
     */
    fun bindContent(content: NativeAd?, view: NativeAdView, populateTexts: Boolean) {
        // Set to true first so a trackView call arriving while the previous ad is unbound cannot
        // register anything. The same content bound again keeps its pending registration.
        if (content != adContent) tracked = true
        (adContent)?.let { previous ->
            (previous.viewHolder.reference?.get() as NativeAdView?)?.let { prevView ->
                previous.viewHolder.reference = null
                // The holder is cleared before the previous view's own renderer unbinds it, so
                // that view is not released twice.
                prevView.renderer.unbindAd(prevView, previous.mediationAd)
            }
        }
        val wrapper = content as? NativeAdWrapper

        if (wrapper == null) {
            adContent = null
            currentAd = null
            return
        }

        val mediationAd = wrapper.mediationAd

        if (isLoggable(Log.DEBUG)) {
            log(mediationAd.sourceName + ": Bind Ad Content", Log.DEBUG)
        }
        adContent = wrapper
        bindAd(view, wrapper.mediationAd, wrapper.adChoicesPosition, populateTexts)
    }

    /**
     * Binding the ad that is already current returns at once: assets stay as they are and tracking
     * is not re-armed.
     */
    fun bindAd(view: NativeAdView, ad: MediationNativeAd, position: Int, populateTexts: Boolean) {
        currentAd?.also {
            if (it == ad) return
            unbindAd(view, it)
        }
        currentAd = ad
        // Listeners from the previous ad are dropped from the root and every clickable view before
        // the new ad registers its own.
        if (view.hasOnClickListeners()) view.setOnClickListener(null)
        view.clickableViews.forEach {
            if (it.hasOnClickListeners()) it.setOnClickListener(null)
        }
        if (container.parent != view) {
            // Clears the view's children without an immediate layout pass, and requestLayout then
            // schedules one. The container must leave any other parent before addView.
            view.removeAllViewsInLayout()
            view.requestLayout()
            ViewUtils.detachFromParent(container)
            view.addView(container)
        }
        // Each asset is bound in its own try block, so one failing asset only logs and leaves the
        // others bound.
        try {
            NativeAdBinder.bindAdChoices(view, container, position, ad)
        } catch (e: Throwable) {
            log("Populate Ad Choices asset " + Log.getStackTraceString(e), Log.ERROR)
        }
        try {
            NativeAdBinder.bindMediaView(view, ad)
        } catch (e: Throwable) {
            log("Populate Ad Media asset " + Log.getStackTraceString(e), Log.ERROR)
        }
        if (populateTexts) {
            try {
                NativeAdBinder.bindTextAssets(view, ad)
            } catch (e: Throwable) {
                log("Populate Ad Text assets " + Log.getStackTraceString(e), Log.ERROR)
            }
        }
        try {
            NativeAdBinder.bindIconView(view, ad)
        } catch (e: Throwable) {
            log("Populate Ad Icon assets " + Log.getStackTraceString(e), Log.ERROR)
        }

        try {
            val ratingView = view.starRatingView
            val rating = ad.starRating
            if (ratingView != null) {
                // A missing rating or one below 3.0 hides the view. For example, 2.9 hides it and
                // 3.0 shows it.
                if (rating != null && !(rating < 3.0)) {
                    ratingView.visibility = View.VISIBLE
                    if (ratingView is StarRatingView) {
                        ratingView.rating = rating
                    } else if (ratingView is RatingBar) {
                        ratingView.rating = rating.toFloat()
                    }
                } else {
                    ratingView.visibility = View.GONE
                }
            }
        } catch (e: Throwable) {
            log("Populate Ad Star Rating assets " + Log.getStackTraceString(e), Log.ERROR)
        }

        // In layouts under 50 high the body container is shown only when the ad has body text.
        adSize?.let { size ->
            if (size.height < 50) view.findViewById<View>(AdResourceIds.bodyContainer)?.run {
                visibility =
                    if (ad.body.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }

        tracked = false
        if (view.isAttachedToWindow) {
            trackView(view)
        } else {
            log("The ad registration postponed until the view is attached to the window", Log.DEBUG)
        }
    }

    fun trackView(view: NativeAdView) {
        // Set before any work, so a skipped or failing registration is not retried until the next
        // bind.
        if (tracked) return
        tracked = true
        currentAd?.also { ad ->
            val listener = ad.listener
            if (listener == null) {
                if (isLoggable(Log.WARN)) {
                    log(ad.sourceName + ": Track Native Ad View skipped with mediation ad listener lost", Log.WARN)
                }
                return
            }
            if (ad.isExpired()) {
                listener.onAdExpired(ad)
                return
            }
            var failed = false
            try {
                ad.onRenderedInView(view, container, view, listener)
                // Records which view shows this content, so a later bindContent can unbind it.
                adContent?.viewHolder?.reference = WeakReference(view)
            } catch (e: UnsupportedOperationException) {
                // An UnsupportedOperationException is reported as a destroyed ad with code 0. Any
                // other throwable is reported as a load failure.
                listener.failAd(ad, AdError(0, "The ad may have already been destroyed"))
                failed = true
            } catch (e: Throwable) {
                listener.failAd(ad, LoadException(e.message ?: "The Native ad render failed", e))
                failed = true
            }

            // The container must stay in the hierarchy after rendering. If it has no parent, it is
            // added to the view's first child when that is a ViewGroup, otherwise to the view. If
            // it was moved under another parent, that parent's background is made transparent.
            val currentParent = container.parent as? ViewGroup
            if (currentParent == null) {
                val containerTarget = view.getChildAt(0) as? ViewGroup ?: view
                containerTarget.addView(container)
            } else if (currentParent != view) {
                currentParent.setBackgroundColor(Color.TRANSPARENT)
            }

            // A failed render was reported as such, not as shown.
            if (!failed) listener.onShown(ad)
        }
    }

    fun onViewAttached(view: NativeAdView) {
        trackView(view)
        // Marks the view selected 2000 ms after attach, on the main thread.
        MainThread.postDelayed(2000, Runnable { setViewSelected(view) })
        if (!view.isHardwareAccelerated()) {
            log("Attached to non-hardware accelerated window: some native ad views require hardware accelerated Activities to render properly.", Log.INFO)
        }
    }

    /**
     * Only the current ad is detached, and any other ad passed in is ignored. currentAd is cleared
     * before onDetachFromView, so a throwing detach still leaves nothing bound.
     */
    fun unbindAd(view: NativeAdView, ad: MediationNativeAd) {
        try {
            if (currentAd == ad) {
                currentAd = null
                ad.onDetachFromView(view, container, view)
            }
        } catch (e: Throwable) {
            log("Detach from view error ${Log.getStackTraceString(e)}", Log.ERROR)
        }
    }

    fun setViewSelected(view: NativeAdView) {
        view.setSelected(true)
    }

    /**
     * WRAP_CONTENT (-2) becomes the ad size in pixels, or stays -2 without a size. Any other
     * value, even an exact width like 300, becomes MATCH_PARENT (-1). Null params fill both ways.
     */
    fun resolveLayoutParams(params: ViewGroup.LayoutParams?): FrameLayout.LayoutParams {
        if (params != null) {
            val width = if (params.width == -2) adSize?.getWidthPx(container.context) ?: -2 else -1
            val height = if (params.height == -2) adSize?.getHeightPx(container.context) ?: -2 else -1
            return FrameLayout.LayoutParams(width, height)
        }
        return FrameLayout.LayoutParams(-1, -1)
    }
}
