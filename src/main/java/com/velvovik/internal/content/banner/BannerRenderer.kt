/*
 * Connects a BannerAdView container to the shared ad-loading flow. It takes the ad size from XML
 * attributes and shows a placeholder when running in a layout editor. It places each loaded ad's
 * view into the container and reports load, failure, impression and click events to the
 * BannerListener. After an ad is bound to a visible container, it starts BannerRefreshTimer. The
 * timer later calls loadAd again, which leads back to requestLoad and bindLoadedAd. Size and
 * format live in the BannerRequest passed to the base class, and getAdSize reads them back from
 * there.
 */
package com.velvovik.internal.content.banner

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ads.AdError2
import ads.AdSize
import ads.BannerListener
import com.velvovik.internal.TextUtils
import com.velvovik.internal.ViewUtils
import com.velvovik.internal.content.BaseAdContent
import com.velvovik.internal.content.ImpressionTracker
import com.velvovik.internal.content.LoadException
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.services.ImpressionEvent
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.ImpressionCapableAd
import com.velvovik.mediation.core.BannerContent
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.SingleAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.android.BannerStyleable
import com.velvovik.sdk.base.MainThread
import sdk.BannerAdView
import cas.SdkVersions

internal class BannerRenderer(
    context: Context, view: BannerAdView, casID: String, attrs: AttributeSet?, defStyle: Int
) : BaseAdContent(
    context, BannerRequest(AdFormat.BANNER, casID)
) {

    @JvmField
    var listener: BannerListener? = null

    @JvmField
    val container: BannerAdView? = view

    @JvmField
    val refreshTimer = BannerRefreshTimer(this)

    /**
     * Refresh interval reported by the main adapter's settings; -1 means none has been read.
     */
    @JvmField
    var adapterRefreshSec: Int = -1

    /**
     * Interval in seconds used by BannerRefreshTimer; a negative value makes the timer use
     * SdkVersions.defaultRefreshSec.
     */
    @Volatile
    @JvmField
    var refreshSec: Int = -1

    init {
        val typedArray = attrs?.let {
            context.obtainStyledAttributes(it, BannerStyleable.attrs, defStyle, 0)
        }
        if (typedArray != null) {
            // Index 0 means the attribute is absent and the request keeps its default size; index
            // 2 and unknown indexes fall to AdSize.BANNER.
            val adSizeIndex = typedArray.getInt(BannerStyleable.adSize, 0)
            typedArray.recycle()

            if (adSizeIndex != 0) {
                val value = when (adSizeIndex) {
                    1 -> AdSize.getBanner(context)
                    3 -> AdSize.getAdaptiveBanner(context)
                    4 -> AdSize.LEADERBOARD
                    5 -> AdSize.MEDIUM_RECTANGLE
                    else -> AdSize.BANNER
                }
                AdLog.log(this, "Set ad size: ${value}", 3)
                request.onAdSizeChanged(value)
            }
        }
        // In a layout editor no ad is loaded; a colored label sized to the ad size stands in for
        // it.
        if (view.isInEditMode) {
            val textView = TextView(context)
            textView.setBackgroundColor(Color.rgb(0, 196, 147))
            textView.setTextColor(Color.BLACK)
            textView.text = "CAS Banner View"
            textView.gravity = Gravity.CENTER

            // A size for which isFixed() is true is replaced by AdSize.BANNER before the label is
            // sized.
            if (getAdSize().isFixed()) {
                val value = AdSize.BANNER
                AdLog.log(this, "Set ad size: ${value}", 3)
                request.onAdSizeChanged(value)
            }

            val adSize = getAdSize().getSize(context)
            view.addView(textView, adSize.x, adSize.y)
        }
    }

    fun getAdSize(): AdSize {
        return (request as BannerRequest).adSize
    }

    override fun selectLoader(mainAdapter: MainAdAdapter) {
        super.selectLoader(mainAdapter)
        // Only an initialized adapter supplies an interval, and a value of -1 or below leaves
        // refreshSec as it was.
        if (mainAdapter.isInitialized()) {
            adapterRefreshSec = mainAdapter.settingsHolder.refreshInterval
            if (adapterRefreshSec > -1) {
                refreshSec = adapterRefreshSec
            }
        }
    }

    override fun loadAd(context: Context?, mode: Int) {
        val container = container

        if (container != null) {
            // In edit mode the placeholder is resized to the current ad size and a load is
            // reported without requesting anything.
            if (container.isInEditMode) {
                val child = container.getChildAt(0)
                if (child != null) {
                    val adSize = getAdSize()
                    val params = child.layoutParams
                    params.width = adSize.getWidthPx(container.context)
                    params.height = adSize.getHeightPx(container.context)
                    child.layoutParams = params
                }
                notifyViewLoaded()
                return
            }
        }
        super.loadAd(null, mode)
    }

    override fun clearAd(impClosed: Boolean) {
        // When impClosed is true the displayed ad is kept, so the banner does not go blank.
        if (impClosed) return

        super.clearAd(impClosed)
    }

    override fun requestLoad(format: AdFormat) {
        if (!loading && !loaded) {
            val currentAd = currentAd
            if (currentAd != null) {
                // An impression-capable ad has its impression completed before the next load; an
                // error here is only logged and the load goes on.
                if (currentAd is ImpressionCapableAd) {
                    try {
                        currentAd.setCompleted(false)
                        currentAd.completeImpression()
                    } catch (th: Throwable) {
                        if (AdLog.isLoggable(this, Log.WARN)) {
                            AdLog.log(
                                this, TextUtils.padded(
                                    "${currentAd.sourceName}: Impression complete", ' '
                                ).append(Log.getStackTraceString(th)).toString(), Log.WARN
                            )
                        }
                    }
                } else if (currentAd is SingleAd) {
                    if (AdLog.isLoggable(this, Log.DEBUG)) {
                        AdLog.log(this, "${currentAd.sourceName}: Single Ad destroy before load new ad", Log.DEBUG)
                    }
                    // A single ad is destroyed and the load restarted on the UI thread through
                    // destroyAndReload, so this call returns without loading.
                    MainThread.runOnUi {
                        destroyAndReload(this)
                    }
                    return
                }
            }
            // With no ID on the request, the ID of the manager built last is used, if one was built.
            if (request.casId.isEmpty()) {
                val settings = SdkVersions.manager
                if (settings != null) {
                    request.casId = settings.managerId
                }
            }
            // Passes the request's own format, which onAdSizeChanged may have changed, rather than
            // the format argument.
            super.requestLoad(request.format)
        } else {
            AdLog.log(this, "Loading Ad in progress, please wait for the load response", Log.DEBUG)
        }
    }

    override fun onAdImpression(impression: ImpressionTracker) {
        // Bit 0x20 is set by bindLoadedAd once the view is attached, so impressions that arrive
        // earlier are not reported; for example, flags 0x21 pass and 0x01 do not.
        if ((impression.stateFlags and 0x20) == 32) {
            try {
                impressionListener?.onImpression(impression)
                val bannerListener = listener
                if (bannerListener != null) {
                    container?.let {
                        bannerListener.onAdImpression(
                            it, impression
                        )
                    }
                }
            } catch (th: Throwable) {
                AdLog.log(this, "On Ad View impression " + Log.getStackTraceString(th), Log.ERROR)
            }
        }
    }

    override fun onAdClickTracked(ad: CoreAd) {
        container?.let { listener?.onAdClicked(it) }
    }

    override fun onContentError(error: AdError2) {
        // Code 1 removes the current ad. If no ad remains, a failure is reported; otherwise the
        // previous ad stays, the refresh count restarts and a load is reported.
        if (error.code == 1) {
            clearAd(false)
        }

        if (currentAd == null) {
            notifyLoadFailed(error)
            return
        }
        refreshTimer.refreshCount = 0
        notifyViewLoaded()
    }

    override fun onAdFailed(ad: CoreAd, error: AdError2) {
        val message = "Failed: $error"
        if (AdLog.isLoggable(this, Log.WARN)) {
            AdLog.log(this, ad.sourceName + ": " + message, Log.WARN)
        }
        // Clears the ad and notifies the listener first, so that requestRefreshIfIdle sees no
        // current ad and can start a new load.
        clearAd(false)

        notifyLoadFailed(error)
        requestRefreshIfIdle()
    }

    override fun bindLoadedAd(ad: CoreAd) {
        val container = container
        // Without a container the loaded ad cannot be shown, so it is destroyed and cleared.
        if (container == null) {
            try {
                ad.destroy()
            } catch (th: Throwable) {
                AdLog.log(this, "On Destroy ad " + Log.getStackTraceString(th), Log.ERROR)
            }
            clearAd(false)
            return
        }

        refreshTimer.refreshCount = 0
        try {
            val bannerAd = ad as BannerContent
            ad.setListener(this)

            val adView = bannerAd.createView(request as BannerRequest, this)

            // The view is detached from any old parent before addView, because Android throws when
            // a view that already has a parent is added; removeAllViews keeps only one ad in the
            // container.
            ViewUtils.detachFromParent(adView)
            try {
                // Clear all child views before adding the new ad view
                container.removeAllViews()
            } catch (th: Throwable) {
                AdLog.log(this, "Remove all child " + Log.getStackTraceString(th), Log.ERROR)
            }
            container.addView(adView)
            if (adView.visibility != View.VISIBLE) {
                adView.visibility = View.VISIBLE
            }
            notifyViewLoaded()

            val impression = impressionTracker
            if (impression != null) {
                // Setting bit 32 allows onAdImpression to report; if the tracker already holds
                // STATE_APPLY_UPDATE, the pending impression is delivered at once.
                impression.stateFlags = impression.stateFlags or 32
                if ((impression.stateFlags and ImpressionTracker.STATE_APPLY_UPDATE) == ImpressionTracker.STATE_APPLY_UPDATE) {
                    onAdImpression(impression)
                }
            }
            impressionTracker?.onShown(ad, this)

            // Refresh is scheduled only when the container is attached, visible and in a visible
            // window, and its parent is shown; a parent that is not a ViewGroup counts as shown.
            if (container.parent == null || container.visibility != View.VISIBLE
                || container.windowVisibility != View.VISIBLE
            ) {
                AdLog.log(this, "Loaded but view is invisible", Log.DEBUG)
            } else {
                val isVisible = (container.parent as? ViewGroup)?.isShown ?: true
                if (isVisible) {
                    refreshTimer.scheduleRefresh(this)
                    requestRefreshIfIdle()
                } else {
                    AdLog.log(this, "Loaded but view is invisible", Log.DEBUG)
                }
            }

            if (ServiceLocator.isDebugMode() && AdLog.isLoggable(this, Log.VERBOSE)) {
                val builder = StringBuilder()
                builder.appendLine()
                dumpViewTree(builder, container)
                AdLog.log(this, builder.toString(), Log.VERBOSE)
            }

        } catch (th: Throwable) {
            AdLog.log(this, "Render banner ad failed ${Log.getStackTraceString(th)}", Log.WARN)
            val impression = impressionTracker
            if (impression != null) {
                val event = ImpressionEvent(
                    16,
                    request.casId, LoadException("Render banner ad failed", th),
                    request.format, impression.source.code, impression.extraId,
                    64
                )
                MainThread.sendEvent(event)
            }
            clearAd(false)
            // Load mode 3 marks a reload caused by a render failure.
            loadAd(null, 3)
        }
    }

    /**
     * Errors thrown by the listener are caught and logged so that the caller's flow continues.
     */
    fun notifyLoadFailed(error: AdError2) {
        try {
            val bannerListener = listener
            if (bannerListener != null) container?.let {
                bannerListener.onAdFailed(
                    it, error
                )
            }
        } catch (th: Throwable) {
            AdLog.log(this, "Ad View Failed " + Log.getStackTraceString(th), Log.ERROR)
        }
    }

    fun notifyViewLoaded() {
        try {
            val bannerListener = listener
            if (bannerListener != null) container?.let { bannerListener.onAdLoaded(it) }
        } catch (th: Throwable) {
            AdLog.log(this, "On Ad View Loaded " + Log.getStackTraceString(th), Log.ERROR)
        }
    }

    /**
     * Loads a new ad when auto reload is enabled and no ad is loading, loaded or shown.
     */
    fun requestRefreshIfIdle() {
        // Also needs an ID on the request or a built manager, because requestLoad takes the
        // manager's ID when the request has none.
        if (autoReload && !loading && !loaded && currentAd == null) {
            if (request.casId.isNotEmpty() || SdkVersions.manager != null) {
                loadAd(null, 1)
            }
        }
    }

    override fun destroyAd(ad: CoreAd) {
        // Stops the timer and removes its pending runs before the views and the ad are torn down.
        refreshTimer.cancel()

        // Clear all child views
        try {
            container?.removeAllViews()
        } catch (th: Throwable) {
            AdLog.log(this, "Remove all child views " + Log.getStackTraceString(th), Log.ERROR)
        }
        super.destroyAd(ad)
    }

    override fun getLogTag(): String {
        // Adds the ad size to the base tag so that log lines from different banner sizes can be
        // told apart.
        return super.getLogTag() + getAdSize()
    }

    companion object {
        @JvmStatic
        fun destroyAndReload(renderer: BannerRenderer) {
            renderer.clearAd(false)
            renderer.loadAd(null, renderer.loadMode)
        }

        @JvmStatic
        fun dumpViewTree(builder: StringBuilder, view: View, indent: String = "", lastSubView: Boolean = true, depth: Int = 1) {
            if (depth > 4) return

            val prefix = if (lastSubView) "└── " else "├── "
            val width = view.layoutParams?.width ?: -1
            val height = view.layoutParams?.height ?: -1
            val visibility = if (view.visibility == View.VISIBLE) " Visible" else " GONE"
            // Falls back to the numeric id when the id has no resource entry name.
            val name = if (view.id != View.NO_ID) {
                try {
                    " id=" + view.resources.getResourceEntryName(view.id)
                } catch (e: Exception) {
                    " id=" + view.id
                }
            } else ""

            builder.append(indent).append(prefix)
                .append(view::class.java.simpleName + " (w=" + width + ", h=" + height + ")$name$visibility")
                .appendLine()

            if (view is ViewGroup && depth < 4) {
                val newIndent = indent + if (lastSubView) "    " else "│   "
                val childCount = view.childCount
                for (i in 0 until childCount) {
                    val child = view.getChildAt(i)
                    // The last child gets the "└──" connector, and its subtree is indented with
                    // spaces instead of a "│" bar.
                    dumpViewTree(builder, child, newIndent, i == view.childCount - 1, depth + 1)
                }
            }
        }
    }
}
