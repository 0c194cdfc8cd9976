package example

import ads.AdSize
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.velvovik.internal.visibleActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.BannerAdView
import standin.ConfigServer

/**
 * Banner ads: a banner view in an activity loads a banner of the Bigo stand-in through the
 * waterfall of `com.example.banner`, shows it with its impression and refreshes it after the
 * configuration's refreshInterval (5 s); then a medium rectangle, for which the configuration has
 * no unit, fails with its code.
 */
@RunWith(RobolectricTestRunner::class)
class BannerExample {
    /**
     * Both banner views report into this one list.
     */
    private val events = ArrayList<String>()

    /** What a loaded banner view shows, in which window and at which size. */
    private val loadedText = { view: BannerAdView ->
        val ad = view.getChildAt(0) as ViewGroup
        val place = if (view.isAttachedToWindow) "in the activity" else "outside any window"
        ", the banner view $place shows \"${(ad.getChildAt(0) as TextView).text}\" (${ad.layoutParams.width}x${ad.layoutParams.height} px)"
    }

    @Test
    fun banner() {
        // The server is closed as soon as buildExampleManager returns, before either banner loads.
        ConfigServer(exampleFolder).use { server -> buildExampleManager("com.example.banner", server) }
        val activity = visibleActivity()
        val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        activity.setContentView(layout)

        val banner = BannerAdView(activity)
        banner.casId = "com.example.banner"
        banner.listener = printingBannerListener("Banner ${banner.size}", events, loadedText)
        // The banner is attached before loading, so loadedText reports it in the activity.
        layout.addView(banner)
        banner.loadAd()
        runUntil { events.any { it.startsWith("onAdImpression") } }
        println("Banner: waiting for the refresh")
        // The second impression comes from the refresh after the configuration's 5 s
        // refreshInterval.
        runUntil { events.count { it.startsWith("onAdImpression") } == 2 }
        banner.destroy()

        val rectangle = BannerAdView(activity)
        rectangle.casId = "com.example.banner"
        // The configuration has no medium-rectangle unit, so this load must end in onAdFailed.
        rectangle.size = AdSize.MEDIUM_RECTANGLE
        rectangle.listener = printingBannerListener("Banner ${rectangle.size}", events, loadedText)
        layout.addView(rectangle)
        rectangle.loadAd()
        runUntil { events.any { it.startsWith("onAdFailed") } }
        rectangle.destroy()
    }
}
