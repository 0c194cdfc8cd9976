/*
 * Tests the bidding auction of an interstitial against a BidServer that answers bid requests and
 * records the requests and the win, bill and loss notice URLs it receives. Each test goes through
 * load, which sets the server's bid, points the bidding configuration at the server, initializes a
 * new manager and loads until the first callback. The winner is read from the ready impression's
 * sourceName and costPerMille. The notices arrive asynchronously, so each assertion on them first
 * idles until the expected count is reached.
 */
package com.velvovik.internal.bidding

import android.app.Activity
import ads.FullScreenAd
import ads.interstitial
import com.velvovik.internal.ScreenEvents
import com.velvovik.internal.ViewUtils
import com.velvovik.internal.idleUntil
import com.velvovik.internal.initializedManager
import com.velvovik.internal.main.MainAdSettings
import com.velvovik.sdk.AdFormat
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.BidServer

/** The auction of the example's configuration: a Bigo waterfall unit at 1.5 and a BigoBid unit. */
@RunWith(RobolectricTestRunner::class)
class BiddingTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own server and its own record
     * of requests and notices.
     */
    private val bids = BidServer()

    @After
    fun close() = bids.close()

    /** Loads the interstitial of a new manager [casId] while the bid server bids [bid] (null: none). */
    private fun load(casId: String, bid: BidServer.Bid?): Pair<FullScreenAd, ScreenEvents> {
        // The bid is set before the manager exists, so the first auction already sees it; a null
        // bid leaves the unit without a bid.
        bids.bid("bigo-inter-bid-1", bid)
        val json = javaClass.getResource("/example/com.example.bidding.json")!!.readText()
        // The configuration holds a placeholder for the bid endpoint, which is replaced with this
        // server's URL before the manager reads it.
        val ad = initializedManager(casId, json.replace("BID_SERVER_URL", bids.url())).interstitial!!
        val events = ScreenEvents().listenTo(ad)
        ad.loadAd(null, 0)
        // The first callback is either ready or loadFailed; the callers read events.ready, so they
        // expect the load to succeed.
        idleUntil { events.names.isNotEmpty() }
        return ad to events
    }

    @Test
    fun aBidAboveTheWaterfallWinsThenABidBelowItLoses() {
        // 2.5 beats the waterfall's 1.5, so the bidding unit is the one that gets ready.
        val (ad, events) = load("com.test.bid.win", BidServer.Bid(2.5, "markup"))
        assertEquals("BigoBid" to 2.5, events.ready!!.sourceName to events.ready!!.costPerMille)
        idleUntil { bids.notices().isNotEmpty() }
        // No ready unit competed, so the clearing price is 80 % of the bid; billing waits for the
        // impression.
        assertTrue(bids.notices().single(), bids.notices().single().matches(Regex("win\\?imp=.+&price=2")))
        ad.tryToShow(Robolectric.buildActivity(Activity::class.java).setup().get(), false)
        // The bill notice is sent on the impression, so the test waits for the close and for a
        // second notice together.
        idleUntil { "closed" in events.names && bids.notices().size == 2 }
        assertTrue(bids.notices()[1], bids.notices()[1].matches(Regex("bill\\?imp=.+&price=2")))

        // The next auction of the same units: the waterfall's unit wins at its price.
        bids.bid("bigo-inter-bid-1", BidServer.Bid(1.0, "markup"))
        // The same ad loads again after its show and starts a new auction, in which the bid of 1.0
        // is below the waterfall's 1.5.
        ad.loadAd(null, 0)
        idleUntil { events.names.count { it == "ready" } == 2 && bids.notices().size == 3 }
        assertEquals("Bigo" to 1.5, events.ready!!.sourceName to events.ready!!.costPerMille)
        // The loss notice carries the winning price, 1.5, not the unit's own bid of 1.0.
        assertTrue(bids.notices()[2], bids.notices()[2].matches(Regex("loss\\?imp=.+&price=1.5&reason=103")))
    }

    @Test
    fun noBidOrABidThatBreaksARuleGivesWayToTheWaterfall() {
        // (case, the bid, the loss reason that its notice gives)
        for ((name, bid, reason) in listOf(
            Triple("nobid", null, null),
            Triple("markup", BidServer.Bid(2.5, ""), 7),
            Triple("currency", BidServer.Bid(2.5, "markup", "EUR"), 10),
            Triple("price", BidServer.Bid(0.0005, "markup"), 9)
        )) {
            // Notices from earlier cases stay on the server, so the count is taken first and only
            // a newer notice counts for this case.
            val seen = bids.notices().size
            // Each case uses its own casId, so it gets a new manager and a new auction.
            val (ad, events) = load("com.test.bid.$name", bid)
            assertEquals(name, "Bigo", events.ready!!.sourceName)
            if (bid == null) {
                // A source with no bid sits out no penalty (bid_penalty_sec 0): the auction after the show asks it again.
                ad.tryToShow(Robolectric.buildActivity(Activity::class.java).setup().get(), false)
                idleUntil { "closed" in events.names }
                ad.loadAd(null, 0)
                idleUntil { bids.requests().size == 2 }
            }
            if (reason != null) {
                idleUntil { bids.notices().size > seen }
                assertTrue(name, bids.notices().last().endsWith("&reason=$reason"))
            }
        }
        // The nobid case makes two requests (its first load and the reload after the show), and
        // the other three cases make one each: 2 + 1 + 1 + 1 = 5.
        assertEquals(5, bids.requests().size)
    }

    @Test
    fun anExpiredBidIsNotOfferedAndSendsLossNotice() {
        // No bid is returned, so the single bidding unit exists but holds no bid until one is set
        // by hand below.
        load("com.test.bid.expired", null)
        val bidding = MainAdSettings.findAdapter("com.test.bid.expired")!!.adsByFormat[AdFormat.INTERSTITIAL.index]!!.bidding
        val unit = bidding.units.single() as BaseBidRequest
        // The dollar sign is escaped, so the loss URL keeps the AUCTION_LOSS macro literally; the
        // assertion below shows it replaced by 2.
        val lossUrl = bids.url().replace("/bid", "/notice/loss?reason=\${AUCTION_LOSS}")
        unit.currentBid = ViewUtils.parseBidResponse(
            JSONObject().put("seatbid", JSONArray("[{\"bid\":[{\"price\":2.5,\"lurl\":\"$lossUrl\"}]}]")), "auction"
        )
        // The markup is set because, as the markup case above shows, a bid with empty markup loses
        // to the waterfall.
        unit.request.bidResponse = "markup"
        // With its expiry a minute away, the unit is offered as the best one.
        unit.expiryTime = System.currentTimeMillis() + 60_000
        assertSame(unit, bidding.findBestUnit())
        // With its expiry a millisecond past, findBestUnit passes over the unit and sends its loss
        // notice.
        unit.expiryTime = System.currentTimeMillis() - 1
        assertNull(bidding.findBestUnit())
        idleUntil { bids.notices().isNotEmpty() }
        assertEquals("loss?reason=2", bids.notices().single())
    }
}
