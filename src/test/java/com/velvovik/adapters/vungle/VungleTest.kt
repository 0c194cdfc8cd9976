/*
 * Exercises the Vungle adapter's banner paths under Robolectric: a waterfall banner, a bid won
 * from a local BidServer, adaptive sizes by placement, a refused placement and the error mapping.
 * Each instance starts a BidServer, puts its URL into the JSON configuration, and closes it after
 * the test. The banner helper builds a manager and loads a banner view whose first child is the
 * SDK's VungleBannerView.
 */
package com.velvovik.adapters.vungle

import ads.AdError2
import ads.AdSize
import android.app.Activity
import android.view.ViewGroup
import com.velvovik.internal.BannerEvents
import com.velvovik.internal.initializedManager
import com.velvovik.internal.loadBannerView
import com.velvovik.internal.visibleActivity
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.BannerAdView
import standin.BidServer

/** The Vungle network of the example's configuration, through its adapter, bid source and stand-in. */
@RunWith(RobolectricTestRunner::class)
class VungleTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own server and its own
     * request log.
     */
    private val bids = BidServer()
    private val config = javaClass.getResource("/example/com.example.vungle.json")!!.readText()
        .replace("BID_SERVER_URL", bids.url())
    private val activity: Activity by lazy { visibleActivity() }

    /**
     * Runs after every test, whether it passed or not.
     */
    @After
    fun close() = bids.close()

    /** Loads a banner of [size] for a new manager [casId] of [json] in the activity; the ad is the view's child. */
    private fun banner(casId: String, size: AdSize, events: BannerEvents, json: String = config): BannerAdView {
        // The manager is built from json for casId before the banner loads, so a test can pass an
        // edited configuration.
        initializedManager(casId, json)
        return loadBannerView(activity, casId, size, events)
    }

    @Test
    fun aWaterfallBannerShowsWithItsImpression() {
        val events = BannerEvents()
        val view = banner("com.test.vungle.banner", AdSize.BANNER, events)
        assertEquals(listOf("loaded", "impression"), events.names)
        assertEquals("BANNER-0001" to "Liftoff", events.impression!!.unitId to events.impression!!.sourceName)
        val ad = view.getChildAt(0) as VungleBannerView
        // A standard banner keeps WRAP_CONTENT width rather than a fixed pixel width.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, ad.layoutParams.width)
        view.destroy()
    }

    @Test
    fun aWonBidSendsTheBiddingTokenAndLoadsItsMarkup() {
        // Queues a bid for the MREC unit at price 2.5 with the markup "<ad/>".
        bids.bid("MREC-BID-0001", BidServer.Bid(2.5, "<ad/>"))
        val events = BannerEvents()
        val view = banner("com.test.vungle.bid", AdSize.MEDIUM_RECTANGLE, events)
        // Exactly one bid request is expected; its first imp entry carries the token and the
        // display manager.
        val imp = bids.requests().single().getJSONArray("imp").getJSONObject(0)
        assertEquals(VungleAds.getBiddingToken(activity), imp.getJSONObject("ext").getJSONObject("vungle").getString("bid_token"))
        assertEquals("Vungle" to "7.4.1", imp.getString("displaymanager") to imp.getString("displaymanagerver"))
        assertEquals(listOf("loaded", "impression"), events.names)
        // The impression reports the bid price of 2.5 as cost per mille.
        assertEquals(2.5, events.impression!!.costPerMille, 0.0)
        val ad = view.getChildAt(0) as VungleBannerView
        // A creative id starting with "bid-" shows that the ad came from the bid's markup.
        assertTrue(ad.creativeId, ad.creativeId.startsWith("bid-"))
        // A medium rectangle (size type 2) loads Vungle's MREC size.
        assertEquals(300 * activity.resources.displayMetrics.density, ad.measuredWidth.toFloat(), 1f)
        view.destroy()
    }

    @Test
    fun anAdaptiveBannerTakesItsSizeOnlyOnAnInlinePlacement() {
        // A width of -1 marks the case where the view width must equal the adaptive size in
        // pixels; any other placement keeps WRAP_CONTENT.
        for ((placement, width) in listOf("INLINE-0001" to -1, "BANNER-0002" to ViewGroup.LayoutParams.WRAP_CONTENT)) {
            val json = config.replace("BANNER-0001", placement)
            val size = AdSize.getAdaptiveBanner(activity)
            val view = banner("com.test.vungle.$placement", size, BannerEvents(), json)
            val expected = if (width == -1) size.getWidthPx(activity) else width
            // The placement is the assertion message, so a failure shows which case broke.
            assertEquals(placement, expected, (view.getChildAt(0) as VungleBannerView).layoutParams.width)
            view.destroy()
        }
    }

    @Test
    fun aRejectedPlacementFailsWithTheMappedCode() {
        val events = BannerEvents()
        // Renaming the placement to "banner-1" makes the SDK refuse it with the text checked
        // below.
        banner("com.test.vungle.invalid", AdSize.BANNER, events, config.replace("BANNER-0001", "banner-1")).destroy()
        assertEquals(10, events.error!!.code)
        assertTrue(events.error!!.message, events.error!!.message!!.contains("Invalid placement id: banner-1"))
    }

    @Test
    fun errorCodesMapToTheSdkCodes() {
        assertEquals(AdError2.NOT_INITIALIZED, VungleError(VungleError.SDK_NOT_INITIALIZED, "").toAdError())
        assertEquals(AdError2.NO_FILL, VungleError(VungleError.NO_SERVE, "").toAdError())
        // INVALID_APP_ID maps to code 10 and keeps the SDK's message.
        val appId = VungleError(VungleError.INVALID_APP_ID, "App id is empty").toAdError()
        assertEquals(10 to "App id is empty", appId.code to appId.message)
        // AD_MARKUP_INVALID has no specific mapping, so it falls back to code 0 with the message
        // kept.
        val markup = VungleError(VungleError.AD_MARKUP_INVALID, "Ad markup is empty").toAdError()
        assertEquals(0 to "Ad markup is empty", markup.code to markup.message)
    }
}
