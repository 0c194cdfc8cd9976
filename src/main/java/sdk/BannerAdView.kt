package sdk

import ads.AdSize
import ads.BannerListener
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.velvovik.internal.content.banner.BannerRenderer

/**
 * The SDK's banner view, for a layout (its `adSize` attribute sets the size) or for code.
 * [loadAd] loads a banner of [size] through the waterfall of the manager of [casId] and shows it in
 * this view; the banner is refreshed while the view can be seen, and [listener] hears of each result.
 */
class BannerAdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Starts with an empty CAS ID, which means the manager built last until casId is set.
     */
    private val renderer = BannerRenderer(context, this, "", attrs, defStyle)

    /** The CAS ID; when empty, the ID of the manager built last. */
    var casId: String
        get() = renderer.request.casId
        set(value) {
            renderer.request.casId = value
        }

    var size: AdSize
        get() = renderer.getAdSize()
        set(value) = renderer.request.onAdSizeChanged(value)

    var listener: BannerListener?
        get() = renderer.listener
        set(value) {
            renderer.listener = value
        }

    /**
     * Seconds a banner is shown before the next one loads; below 1 turns refresh off, and -1 takes
     * SdkVersions.defaultRefreshSec. The configuration's refreshInterval, when it has one, wins.
     */
    var refreshInterval: Int
        get() = renderer.refreshSec
        set(value) {
            renderer.refreshSec = value
        }

    /**
     * Loads with this view's own context.
     */
    fun loadAd() = renderer.loadAd(context, 0)

    /** Stops loading and refreshing, and destroys the banner shown. */
    fun destroy() = renderer.destroyInstance()

    /** The refresh timer counts only while the view can be seen. */
    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        // The platform calls this when this view, an ancestor or the window changes visibility;
        // super runs first.
        if (isVisible) renderer.refreshTimer.scheduleRefresh(renderer) else renderer.refreshTimer.cancel()
    }
}
