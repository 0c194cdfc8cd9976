/*
 * Tests native ads from loading to showing. load initializes a manager and loads one ad through
 * NativeAdLoader into an Events recorder, waiting for its first callback. The ads are then bound
 * to a NativeAdView, either one laid out by the test or a template made for a size, and the test
 * checks visibility, text and the impression and click callbacks. TestAd provides ads with chosen
 * assets and a render that does nothing, so the renderer's binding rules can be checked without a
 * network. The template test checks the layout that each size produces.
 */
package com.velvovik.internal.content.nativead

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import ads.AdError2
import ads.AdSize
import com.velvovik.internal.content.ImpressionTracker
import com.velvovik.internal.idleUntil
import com.velvovik.internal.initializedManager
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.sdk.NativeImpressionListener
import com.velvovik.sdk.android.AdResourceIds
import com.velvovik.sdk.nativead.NativeAd
import com.velvovik.sdk.nativead.NativeAdCallback
import com.velvovik.sdk.nativead.NativeAdLoader
import com.velvovik.sdk.nativead.NativeAdView
import com.velvovik.sdk.nativead.NativeAssets
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.ConfigServer

@RunWith(RobolectricTestRunner::class)
class NativeAdTest {
    /**
     * The activity is built on first use and shared by every view made in one test.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val nativeConfig = ConfigServer::class.java.getResource("/example/com.example.native.json")!!.readText()

    private class Events : NativeAdCallback {
        val names = ArrayList<String>()
        val ads = ArrayList<NativeAd>()
        var error: AdError2? = null

        override fun onNativeAdLoaded(ad: NativeAd) { names.add("loaded"); ads.add(ad) }
        override fun onNativeAdFailedToLoad(error: AdError2) { names.add("loadFailed"); this.error = error }
        override fun onNativeAdFailedToShow(ad: NativeAd, error: AdError2) { names.add("showFailed"); this.error = error }
        override fun onNativeAdClicked(ad: NativeAd) { names.add("clicked") }
    }

    /**
     * Only the first callback is waited for, so a load either gives an ad or a loadFailed with its
     * error.
     */
    private fun load(casId: String, json: String = nativeConfig): Events {
        initializedManager(casId, json)
        val events = Events()
        NativeAdLoader(activity, casId, events).loadAd()
        idleUntil { events.names.isNotEmpty() }
        return events
    }

    /** An ad with the given assets that no network registers. */
    private open class TestAd(headline: String?, body: String?, rating: Double?) : MediationNativeAd() {
        init {
            this.headline = headline
            this.body = body
            starRating = rating
            callToAction = ""
        }

        override fun onRenderedInView(view: ViewGroup, container: ViewGroup, assets: NativeAssets, listener: MediationAdListener) {}
    }

    /**
     * setAdTemplateSize builds the template layout for the size, which fills the view's asset
     * views that the tests read.
     */
    private fun template(width: Int, height: Int) = NativeAdView(activity).apply {
        setAdTemplateSize(AdSize.create(width, height))
    }

    @Test
    fun loadsFromBigoAndBindsWithImpressionAndClick() {
        val events = load("com.test.native")
        val ad = events.ads.single()
        val impressions = ArrayList<String>()
        // Each impression adds the source name of the ad that reached it.
        ad.impressionListener = NativeImpressionListener { impressions.add(it.sourceName) }

        val view = NativeAdView(activity)
        val column = LinearLayout(activity)
        view.headlineView = TextView(activity).also { column.addView(it) }
        view.callToActionView = Button(activity).also { column.addView(it) }
        view.addView(column)
        view.setNativeAd(ad)
        // The ad is bound a second time before attachment; the impression list below holds one
        // entry.
        view.setNativeAd(ad)
        // The ad registers once the view is attached, though bound twice before.
        activity.setContentView(view)
        idleUntil { impressions.isNotEmpty() }
        assertEquals(listOf("Bigo"), impressions)
        assertEquals("Bigo ad bigo-native-1", view.headlineView!!.text.toString())
        assertEquals(View.VISIBLE, view.callToActionView!!.visibility)
        // The headline stays inside the test's column, so binding fills the given views where they
        // are.
        assertEquals(column, view.headlineView!!.parent)

        view.callToActionView!!.performClick()
        idleUntil { "clicked" in events.names }
        ad.destroy()
    }

    @Test
    fun failuresReachTheCallbackWithTheirCodes() {
        // Removing the unit id from the configuration leaves no slot, and the load fails with code
        // 10.
        val noSlot = nativeConfig.replace("bigo-native-1", "")
        val failed = load("com.test.native.noslot", noSlot)
        assertEquals(listOf("loadFailed"), failed.names)
        assertEquals(10, failed.error!!.code)

        // A Bigo ad expires an hour after its load and then fails to show.
        val events = load("com.test.native.expired")
        // The looper's clock moves 61 minutes on, which is past the hour after the load.
        shadowOf(activity.mainLooper).idleFor(Duration.ofMinutes(61))
        // This view is reused below for the failing render.
        val view = template(300, 250)
        activity.setContentView(view)
        view.setNativeAd(events.ads.single())
        idleUntil { "showFailed" in events.names }
        assertEquals(AdError2.EXPIRED.code, events.error!!.code)

        // A render that throws fails the show, and the ad is not reported shown.
        val failing = load("com.test.native.render")
        val wrapper = failing.ads.single() as NativeAdWrapper
        // The wrapper's mediation ad is swapped for one whose render throws, and its listener is
        // set to the wrapper so callbacks return through it.
        wrapper.mediationAd = object : TestAd("Headline", null, null) {
            override fun onRenderedInView(view: ViewGroup, container: ViewGroup, assets: NativeAssets, listener: MediationAdListener) =
                throw IllegalStateException("render")
        }.apply { listener = wrapper }
        view.setNativeAd(wrapper)
        idleUntil { "showFailed" in failing.names }
        // The impression flag stays clear in the tracker's state.
        assertEquals(0, wrapper.impressionTracker.stateFlags and ImpressionTracker.STATE_NOTIFY_IMPRESSION)
    }

    @Test
    fun templateFollowsTheAdSize() {
        assertNotNull(template(320, 40).findViewById(AdResourceIds.bodyContainer))

        val medium = template(360, 120)
        // A 360 by 120 template has a 20 sp headline and no media view.
        assertEquals(20f, medium.headlineView!!.textSize)
        assertNull(medium.mediaView)
        // The icon is as wide as the ad is high.
        assertEquals(120, medium.iconView!!.layoutParams.width)
        // A 320 by 60 template has a 9 sp advertiser text.
        assertEquals(9f, template(320, 60).advertiserView!!.textSize)

        val large = template(300, 250)
        assertNotNull(large.mediaView)
        assertEquals(Color.WHITE, (large.background as ColorDrawable).color)

        val tall = template(350, 500)
        // A 350 by 500 template, taller than wide, has a dark background and a container with its
        // own background.
        assertEquals(Color.rgb(50, 50, 50), (tall.background as ColorDrawable).color)
        assertNotNull(tall.findViewById<View>(AdResourceIds.CONTAINER)!!.background)
        val wide = template(500, 350)
        // A 500 by 350 template, wider than tall, lays its container out horizontally with no
        // background.
        assertEquals(LinearLayout.HORIZONTAL, wide.findViewById<LinearLayout>(AdResourceIds.CONTAINER)!!.orientation)
        assertNull(wide.findViewById<View>(AdResourceIds.CONTAINER)!!.background)
    }

    @Test
    fun bindingShowsTheAssetsTheAdHas() {
        val view = NativeAdView(activity)
        view.headlineView = TextView(activity).also { view.addView(it) }
        view.bodyView = TextView(activity).also { view.addView(it) }
        view.callToActionView = TextView(activity).also { view.addView(it) }
        view.starRatingView = TextView(activity).also { view.addView(it) }
        // The ad has a headline and a rating of 4.46 but no body, and its call to action is empty.
        view.renderer.bindAd(view, TestAd("Headline", null, 4.46), 2, true)
        assertEquals(View.VISIBLE, view.headlineView!!.visibility)
        assertEquals(View.GONE, view.bodyView!!.visibility)
        assertEquals(View.GONE, view.callToActionView!!.visibility)
        // The rating shows with one decimal: 4.46 rounds to 4.5.
        assertEquals("4.5", (view.starRatingView as TextView).text.toString())
        assertEquals(View.VISIBLE, view.starRatingView!!.visibility)
        // Without an AdChoices view in the layout, one is made at the ad's position.
        assertEquals(Gravity.BOTTOM or Gravity.RIGHT, view.adChoicesView!!.gravity)

        // Ratings below 3 are hidden.
        view.renderer.bindAd(view, TestAd("Headline", null, 2.9), 0, true)
        assertEquals(View.GONE, view.starRatingView!!.visibility)

        // Below 50 dp the body's row shows only with a body; media needs the height the ad asks.
        val small = template(320, 40)
        // A 320 by 40 ad with no body hides the body's row.
        small.renderer.bindAd(small, TestAd("Headline", null, null), 0, true)
        assertEquals(View.GONE, small.findViewById<View>(AdResourceIds.bodyContainer)!!.visibility)
        val large = template(300, 250)
        // The ad asks for 300 of media height while the template is 250 high, so media stays
        // hidden.
        large.renderer.bindAd(large, TestAd("Headline", "Body", null).apply { mediaContentHeightRequired = 300 }, 0, true)
        assertEquals(View.GONE, large.mediaView!!.visibility)
    }
}
