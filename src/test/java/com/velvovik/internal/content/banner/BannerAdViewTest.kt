/*
 * Tests BannerAdView loading, refreshing and sizing under Robolectric. Each loading test first
 * initializes a manager from the banner configuration, with its refreshInterval line edited by
 * string replacement. bannerIn then puts a view of that casId into a single visible activity, and
 * the test loads it and idles until the BannerEvents callbacks arrive. wait advances the looper's
 * clock to show that no refresh happens. The last test builds a BannerRenderer from layout
 * attributes and checks the request it makes.
 */
package com.velvovik.internal.content.banner

import ads.AdSize
import android.app.Activity
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velvovik.internal.BannerEvents
import com.velvovik.internal.idleUntil
import com.velvovik.internal.initializedManager
import com.velvovik.internal.visibleActivity
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.BannerAdView
import standin.ConfigServer

@RunWith(RobolectricTestRunner::class)
class BannerAdViewTest {
    private val bannerConfig = ConfigServer::class.java.getResource("/example/com.example.banner.json")!!.readText()

    /**
     * The activity is created on first use and is shared by every banner made in the same test.
     */
    private val activity: Activity by lazy { visibleActivity() }

    private fun bannerIn(casId: String, events: BannerEvents) = BannerAdView(activity).also {
        it.casId = casId
        it.listener = events
        activity.setContentView(it)
    }

    /** Advances the main looper by [seconds] of its clock. */
    private fun wait(seconds: Int) {
        // SystemClock.uptimeMillis is the looper's clock, which idleUntil advances in steps of 10
        // ms, so the wait ends after that much simulated time.
        val until = SystemClock.uptimeMillis() + seconds * 1000L
        idleUntil { SystemClock.uptimeMillis() >= until }
    }

    @Test
    fun bannerLoadsShowsAndRefreshesOnlyWhileVisible() {
        // The configuration's refreshInterval key is renamed, so the configuration sets no
        // interval and the view's 2 seconds apply.
        initializedManager("com.test.banner", bannerConfig.replace("\"refreshInterval\": 5", "\"other\": 5"))
        val events = BannerEvents()
        val banner = bannerIn("com.test.banner", events)
        banner.refreshInterval = 2
        banner.loadAd()
        idleUntil { "impression" in events.names }
        // The first creative is kept so the test can check below that the refresh removes it.
        val first = banner.getChildAt(0) as ViewGroup
        assertEquals("Bigo stand-in banner", (first.getChildAt(0) as TextView).text)
        assertEquals("bigo-banner-1", events.impressions[0].unitId)

        banner.visibility = View.GONE
        // Three seconds is more than the 2-second interval, yet a hidden banner gets no refresh.
        wait(3)
        assertEquals(listOf("loaded", "impression"), events.names)

        banner.visibility = View.VISIBLE
        // Once visible again, the banner refreshes: one more loaded and one more impression make 4
        // names.
        idleUntil { events.names.size == 4 }
        assertEquals(listOf("loaded", "impression", "loaded", "impression"), events.names)
        assertTrue(events.impressions[0].creativeId != events.impressions[1].creativeId)
        // The refresh detaches the old creative, so the view holds only the new one.
        assertNull(first.parent)
        assertEquals(1, banner.childCount)
        banner.destroy()
    }

    @Test
    fun configurationRefreshIntervalOverridesTheViewsAndZeroTurnsRefreshOff() {
        // The configuration's 0 replaces the view's 1, which the later read of refreshInterval
        // shows as 0.
        initializedManager("com.test.banner.norefresh", bannerConfig.replace("\"refreshInterval\": 5", "\"refreshInterval\": 0"))
        val events = BannerEvents()
        val banner = bannerIn("com.test.banner.norefresh", events)
        banner.refreshInterval = 1
        banner.loadAd()
        idleUntil { "impression" in events.names }
        wait(3)
        assertEquals(0, banner.refreshInterval)
        assertEquals(listOf("loaded", "impression"), events.names)
        banner.destroy()
    }

    @Test
    fun sizeWithoutUnitFailsWithCode10ForTheManagerBuiltLast() {
        initializedManager("com.test.banner.mrec", bannerConfig)
        val events = BannerEvents()
        // With an empty casId the view uses the manager built last, whose casId the error message
        // names.
        val banner = bannerIn("", events)
        banner.size = AdSize.MEDIUM_RECTANGLE
        banner.loadAd()
        idleUntil { "failed" in events.names }
        // The medium rectangle size has no unit in this configuration, so the load fails with 10
        // and adds no child.
        assertEquals(10, events.error!!.code)
        assertTrue(events.error!!.message!!.contains("'com.test.banner.mrec'"))
        assertEquals(0, banner.childCount)
        banner.destroy()
    }

    @Test
    fun layoutAdSizeSetsSizeTypeAndFormat() {
        fun inflated(value: String): BannerRequest {
            val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.adSize, value).build()
            // The renderer is built directly from an attribute set, so the test reads the request
            // the layout value produces without loading.
            val renderer = BannerRenderer(RuntimeEnvironment.getApplication(), BannerAdView(activity), "", attrs, 0)
            return renderer.request as BannerRequest
        }
        val leaderboard = inflated("leaderboard")
        // A leaderboard has sizeType 1, and a medium rectangle below has sizeType 2 and its own
        // format.
        assertEquals(AdSize.LEADERBOARD to 1, leaderboard.adSize to leaderboard.sizeType)
        val rectangle = inflated("mediumRectangle")
        assertEquals(AdFormat.MEDIUM_RECTANGLE, rectangle.format)
        assertEquals(2, rectangle.sizeType)
        // The default screen is 320 dp wide: the device's banner is the standard one.
        assertEquals(AdSize.BANNER, inflated("smart").adSize)
        val adaptive = inflated("adaptive")
        assertTrue(adaptive.adSize.isAdaptive)
        // The adaptive size takes the default screen's 320 dp width but keeps the banner format.
        assertEquals(320, adaptive.adSize.width)
        assertEquals(AdFormat.BANNER, adaptive.format)

        // A loaded ad fits a slot only when it is no larger.
        assertTrue(leaderboard.isRequestAllowed(inflated("banner")))
        assertFalse(leaderboard.isRequestAllowed(rectangle))
    }
}
