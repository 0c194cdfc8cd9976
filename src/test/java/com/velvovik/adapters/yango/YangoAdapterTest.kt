/*
 * Loads every format through managers built from the example JSON on a Robolectric activity, and
 * checks callback order, impression data, clicks and failures. Shown extends ScreenEvents to keep
 * each impression; banners use BannerEvents and natives a NativeAdLoader. Later tests call the
 * adapter's LoadListener extensions through a reflective proxy, switch the device to landscape,
 * set process-wide targeting, and bid through a local BidServer. Targeting and the adapter's
 * interstitial switch are put back in finally blocks.
 */
package com.velvovik.adapters.yango

import ads.AdError2
import ads.AdSize
import ads.AppOpenAd
import ads.FullScreenAd
import ads.ImpressionData
import ads.interstitial
import ads.rewarded
import android.app.Activity
import android.location.Location
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import cas.SdkVersions
import com.velvovik.internal.BannerEvents
import com.velvovik.internal.ScreenEvents
import com.velvovik.internal.idleUntil
import com.velvovik.internal.initializedManager
import com.velvovik.internal.loadBannerView
import com.velvovik.internal.mediation.AdSource
import com.velvovik.mediation.core.LoadListener
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.nativead.NativeAd
import com.velvovik.sdk.nativead.NativeAdCallback
import com.velvovik.sdk.nativead.NativeAdLoader
import com.velvovik.sdk.nativead.NativeAdView
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.internal.AdServer
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.BidServer
import standin.ConfigServer

/** The Yango network as the SDK joins it: the units of the example's configuration (source 15). */
@RunWith(RobolectricTestRunner::class)
class YangoAdapterTest {
    /**
     * Read through ConfigServer's class, so the path resolves on that class's classpath.
     */
    private val yangoConfig = ConfigServer::class.java.getResource("/example/com.example.yango.json")!!.readText()
    /**
     * A plain Activity that Robolectric takes through its lifecycle, created once per test on
     * first use.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /** Screen events with the source and creative of each ad shown. */
    private class Shown : ScreenEvents() {
        /**
         * In the order of onAdShown calls.
         */
        val impressions = ArrayList<ImpressionData>()

        override fun onAdShown(ad: ImpressionData) {
            impressions.add(ad)
            // The parent call keeps the names list in step with the impressions.
            super.onAdShown(ad)
        }
    }

    /**
     * Returns the events rather than only the names, so tests can also read impressions and
     * failure.
     */
    private fun loadAndShow(ad: FullScreenAd) = Shown().also { it.loadAndShow(ad, activity) }

    @Test
    fun fullScreenAdsLoadAndShowThroughTheAdapter() {
        // One manager serves all three ads.
        val manager = initializedManager("com.test.yango.screen", yangoConfig)
        for ((ad, expected) in listOf(
            manager.interstitial!! to listOf("ready", "shown", "closed"),
            manager.rewarded!! to listOf("ready", "shown", "rewarded", "closed"),
            AppOpenAd(activity, "com.test.yango.screen") to listOf("ready", "shown", "closed")
        )) {
            val events = loadAndShow(ad)
            assertEquals(expected, events.names)
            // single() fails on zero or on two impressions, so each ad must report exactly one.
            val shown = events.impressions.single()
            assertEquals("Yandex", shown.sourceName)
            // The stand-in's creative id reaches the impression.
            assertTrue(shown.creativeId, shown.creativeId!!.startsWith(shown.unitId + "-"))
        }
    }

    @Test
    fun bannerLoadsIntoTheBannerViewWithImpressionAndClick() {
        initializedManager("com.test.yango.banner", yangoConfig)
        val events = BannerEvents()
        val banner = loadBannerView(activity, "com.test.yango.banner", events = events)
        // The SDK's own BannerAdView is the first child of the mediation banner.
        val yango = banner.getChildAt(0) as com.yandex.mobile.ads.banner.BannerAdView
        // The stand-in draws the banner at the size the adapter asked for, 320x50 dp.
        val drawn = yango.getChildAt(0)
        val density = activity.resources.displayMetrics.density
        // At density 1.5, for example, 320x50 dp becomes 480x75 px; Math.round matches how pixel
        // sizes are rounded.
        assertEquals(Math.round(320 * density) to Math.round(50 * density), drawn.layoutParams.width to drawn.layoutParams.height)
        // The creative id begins with the banner's unit id.
        assertTrue(events.impressions.single().creativeId!!.startsWith("yango-banner-1-"))
        // The click goes to the SDK view itself, not to the mediation banner.
        yango.performClick()
        idleUntil { "clicked" in events.names }
        assertEquals(listOf("loaded", "impression", "clicked"), events.names)
        banner.destroy()
    }

    @Test
    fun nativeAdBindsInTheYangoViewWithImpressionAndClickAndFailsWithoutATitleView() {
        initializedManager("com.test.yango.native", yangoConfig)
        val names = ArrayList<String>()
        val ads = ArrayList<NativeAd>()
        var failure: AdError2? = null
        // One loader serves both binds; each loadAd adds another ad to the list.
        val loader = NativeAdLoader(activity, "com.test.yango.native", object : NativeAdCallback {
            override fun onNativeAdLoaded(ad: NativeAd) { names.add("loaded"); ads.add(ad) }
            override fun onNativeAdFailedToLoad(error: AdError2) { names.add("loadFailed") }
            override fun onNativeAdFailedToShow(ad: NativeAd, error: AdError2) { names.add("showFailed"); failure = error }
            override fun onNativeAdClicked(ad: NativeAd) { names.add("clicked") }
        })
        fun bind(withHeadline: Boolean): NativeAdView {
            loader.loadAd()
            idleUntil { ads.isNotEmpty() }
            // removeAt(0) takes the oldest ad, so the second bind gets a fresh one.
            val ad = ads.removeAt(0)
            ad.impressionListener = com.velvovik.sdk.NativeImpressionListener { names.add("impression") }
            val view = NativeAdView(activity)
            // The asset views sit inside a vertical column rather than directly in the
            // NativeAdView.
            val column = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            // Without a headline view, binding has no title view to fill.
            if (withHeadline) view.headlineView = TextView(activity).also { column.addView(it) }
            view.adLabelView = TextView(activity).also { column.addView(it) }
            view.callToActionView = Button(activity).also { column.addView(it) }
            view.addView(column)
            activity.setContentView(view)
            view.setNativeAd(ad)
            return view
        }

        val view = bind(true)
        idleUntil { "impression" in names }
        // The SDK's frame moved into the Yango view that the ad is bound in.
        assertTrue(view.getChildAt(0) is com.yandex.mobile.ads.nativeads.NativeAdView)
        // The headline comes from the ad, and the label view gets the text "Ad".
        assertEquals("Yango ad yango-native-1" to "Ad", view.headlineView!!.text.toString() to view.adLabelView!!.text.toString())
        view.callToActionView!!.performClick()
        idleUntil { "clicked" in names }

        // The second ad is bound without a title view, so showing it fails.
        bind(false)
        idleUntil { "showFailed" in names }
        // The failure carries code 2 and names the missing title view.
        assertEquals(2 to "Missing asset view for title", failure!!.code to failure!!.message)
    }

    @Test
    fun loadErrorsMapToTheSdkCodesAndAppOpenAdsLoadInPortraitOnly() {
        // A blank unit id: the stand-in refuses the request (2), which the SDK knows as code 10.
        val blank = yangoConfig.replace("yango-inter-1", " ")
        // The load fails before anything is shown, and its error is kept in failure.
        val refused = loadAndShow(initializedManager("com.test.yango.blank", blank).interstitial!!)
        assertEquals(10, refused.failure!!.code)
        assertTrue(refused.failure!!.message, "Yandex: Ad unit id is empty" in refused.failure!!.message)

        // The other codes of the stand-in's errors, and one it has no code for.
        val failures = ArrayList<AdError2>()
        // A dynamic proxy answers handleError and getContext, and returns null for every other
        // method, so the adapter's extensions can run without a real load.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LoadListener::class.java)) { _, method, args ->
            when (method.name) {
                "handleError" -> failures.add(args[0] as AdError2).let { null }
                "getContext" -> RuntimeEnvironment.getApplication()
                else -> null
            }
        } as LoadListener
        // Codes 3, 4 and 1 map to 9, 3 and 0.
        for (code in listOf(3, 4, 1)) listener.notifyLoadError(AdRequestError(code, "reason $code"))
        assertEquals(listOf(9, 3, 0), failures.map { it.code })
        // Code 1 has no mapping, so the request's reason text is kept as the message.
        assertEquals("reason 1", failures[2].message)

        // App-open ads load in portrait only: in landscape the app's load fails with code 2, once.
        assertTrue(listener.checkPortraitOnly())
        // Adds the landscape qualifier to the current configuration for the rest of this test.
        RuntimeEnvironment.setQualifiers("+land")
        // The manager is built after the switch, so its app-open load runs in landscape.
        initializedManager("com.test.yango.land", yangoConfig)
        val landscape = loadAndShow(ads.AppOpenAd(activity, "com.test.yango.land"))
        // The load fails once, and nothing is shown.
        assertEquals(listOf("loadFailed"), landscape.names)
        assertEquals(2 to "Yandex Ads support Portrait orientation only", landscape.failure!!.code to landscape.failure!!.message)
    }

    @Test
    fun theAppsTargetingReachesTheYangoRequest() {
        // A process-wide object, so every field set here is reset in finally.
        val targeting = SdkVersions.targeting
        val location = Location("test").apply { latitude = 55.75; longitude = 37.62 }
        try {
            targeting.age = 30
            targeting.gender = 2
            targeting.keywords = listOf("games", "puzzles")
            targeting.location = location
            // The request is sent while the targeting is set; only the recorded request is checked
            // afterwards.
            loadAndShow(initializedManager("com.test.yango.targeting", yangoConfig).interstitial!!)
        } finally {
            targeting.age = 0
            targeting.gender = 0
            targeting.keywords = null
            targeting.location = null
        }
        val sent = AdServer.requests().last().targeting
        // Age 30 is sent as "30", gender 2 as "female", and the keywords as context tags.
        assertEquals(listOf("30", "female", listOf("games", "puzzles")), listOf(sent.age, sent.gender, sent.contextTags))
        assertEquals(location, sent.location)
    }

    @Test
    fun aBidWithTheYangoTokenLoadsWithItsBiddingDataAndReportsItsRevenue() {
        // use closes the server even when an assertion fails.
        BidServer().use { bids ->
            // The markup of a Yango bid carries the price that the ad's impression data reports.
            bids.bid("yango-inter-bid-1", BidServer.Bid(2.5, "2.25"))
            // A single unit whose "inter_rtb" setting names the bid unit, with the network's
            // endpoint pointing at the local server.
            val json = """{"units": [{"id": 15, "label": "interBid", "settings": "{\"inter_rtb\":\"yango-inter-bid-1\"}"}],
                "floors": [[], [0.01]], "networks": [{"id": 15, "endpoint": "${bids.url()}"}], "mainConfig": {}}"""
            val events = try {
                loadAndShow(initializedManager("com.test.yango.bid", json).interstitial!!)
            } finally {
                // A network that bids for a format leaves the waterfalls of that format, in every
                // manager: the other tests' Yango interstitials load from the waterfall again.
                AdSource.adapterArray[15]!!.adapter!!.config.setEnabled(AdFormat.INTERSTITIAL, true)
            }
            // The bid request's buyeruid is the Yango token, marked with the format it bids for.
            val buyer = bids.requests().single().getJSONObject("user").getString("buyeruid")
            assertTrue(buyer, buyer.startsWith("yango:interstitial:"))
            // The bid markup "2.25" is passed to the SDK request as its bidding data.
            assertEquals("2.25", AdServer.requests().last().biddingData)
            assertEquals(listOf("ready", "shown", "closed"), events.names)
            // The impression reports 2.25 from the markup, not the bid price of 2.5.
            assertEquals("yango-inter-bid-1" to 2.25, events.impressions.single().let { it.unitId to it.costPerMille })
        }
    }
}
