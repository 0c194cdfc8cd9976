/*
 * Checks the Yso network adapter against the example configuration, with its BID_SERVER_URL
 * placeholder replaced by a local BidServer's url. Each test registers a markup under a unit key
 * and loads the manager's ad. It then shows the ad or inspects the banner view. The server also
 * records bid requests and notices, which the tests use to check the signal, the billing notice
 * and how often a unit was asked.
 */
package com.velvovik.adapters

import ads.FullScreenAd
import ads.interstitial
import ads.rewarded
import android.app.Activity
import android.widget.TextView
import com.velvovik.adapters.ysonetwork.YsoErrors
import com.velvovik.internal.BannerEvents
import com.velvovik.internal.ScreenEvents
import com.velvovik.internal.idleUntil
import com.velvovik.internal.initializedManager
import com.velvovik.internal.loadBannerView
import com.ysocorp.ysonetwork.YsoNetwork
import com.ysocorp.ysonetwork.enums.YNEnumActionError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.BidServer

/** The Yso network of the example's configuration: one bid unit of source 25 per format. */
@RunWith(RobolectricTestRunner::class)
class YsoNetworkAdapterTest {
    private val bids = BidServer()
    private val config = javaClass.getResource("/example/com.example.yso.json")!!.readText()

    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * JUnit builds a new instance for each test, so each test gets its own server, closed here.
     */
    @After
    fun close() = bids.close()

    /**
     * Replaces the placeholder in any configuration passed in, including ones a test has edited.
     */
    private fun manager(casId: String, json: String = config) = initializedManager(casId, json.replace("BID_SERVER_URL", bids.url()))

    /**
     * The markup carries its placement key and the text the ad shows; a key that does not match
     * the loading unit fails the load.
     */
    private fun markup(key: String) = "{\"key\":\"$key\",\"text\":\"Ad of $key\"}"

    private fun load(ad: FullScreenAd): ScreenEvents {
        val events = ScreenEvents().listenTo(ad)
        ad.loadAd(null, 0)
        idleUntil { events.names.isNotEmpty() }
        return events
    }

    @Test
    fun wonBidsLoadAndShowTheInterstitialAndTheRewardedAdWithItsReward() {
        val manager = manager("com.test.yso.screen")
        for ((ad, key, reward) in listOf(
            Triple(manager.interstitial!!, "yso-inter-1", emptyList()),
            Triple(manager.rewarded!!, "yso-reward-1", listOf("rewarded"))
        )) {
            bids.bid(key, BidServer.Bid(2.0, markup(key)))
            val events = load(ad)
            assertEquals(key, listOf("ready"), events.names)
            // The bid request carried the network's signal.
            assertEquals(YsoNetwork.getSignal(), bids.requests().last().getJSONObject("user").getString("buyeruid"))
            ad.tryToShow(activity, false)
            // The wait ends only once the close has arrived and the server holds a notice starting
            // with "bill".
            idleUntil { "closed" in events.names && bids.notices().any { it.startsWith("bill") } }
            assertEquals(listOf("ready", "shown") + reward + "closed", events.names)
            // Cleared so that the rewarded pass waits for its own billing notice and not the
            // interstitial's.
            bids.notices().clear()
        }
    }

    @Test
    fun aWonBidLoadsTheBannerIntoTheView() {
        manager("com.test.yso.banner")
        bids.bid("yso-banner-1", BidServer.Bid(1.0, markup("yso-banner-1")))
        val events = BannerEvents()
        val banner = loadBannerView(activity, "com.test.yso.banner", events = events)
        val view = banner.getChildAt(0) as TextView
        assertEquals("Ad of yso-banner-1", view.text)
        view.performClick()
        idleUntil { "clicked" in events.names }
        assertEquals(listOf("loaded", "impression", "clicked"), events.names)
        assertEquals("Yso", events.impression!!.sourceName)
        banner.destroy()
    }

    @Test
    fun aMarkupOfAnotherPlacementFailsTheLoadAndTheUnitSitsOut() {
        val ad = manager("com.test.yso.invalid").interstitial!!
        // The markup is keyed for the rewarded placement but sent for the interstitial unit, and
        // the load fails with code 3.
        bids.bid("yso-inter-1", BidServer.Bid(2.0, markup("yso-reward-1")))
        val events = load(ad)
        assertEquals(listOf("loadFailed"), events.names)
        assertEquals(3, events.failure!!.code)
        // One bid only: the failed unit was not asked again.
        assertEquals(1, bids.requests().size)
    }

    @Test
    fun aWaterfallUnitWithoutBidFailsAndOtherLoadErrorsMapToTheSdkCodes() {
        // A unit id under "inter_id" puts the unit in the waterfall, where it loads with no bid.
        val events = load(manager("com.test.yso.nobid", config.replace("inter_rtb", "inter_id")).interstitial!!)
        assertEquals(listOf("loadFailed"), events.names)
        // With no bid registered, the waterfall load fails with code 0.
        assertEquals(0, events.failure!!.code)
        // YsoErrors maps NotInitialized to 7 and InvalidKey to 10.
        assertEquals(
            listOf(7, 10),
            listOf(YNEnumActionError.NotInitialized, YNEnumActionError.InvalidKey).map { YsoErrors.casErrorFromYso(it).code }
        )
    }
}
