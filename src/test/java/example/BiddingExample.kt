package example

import android.app.Activity
import ads.FullScreenAd
import ads.interstitial
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.BidServer
import standin.ConfigServer

/**
 * The bidding job: the interstitial of `com.example.bidding` has a Bigo waterfall unit at $1.50 and
 * a bid unit of the BigoBid source, whose bid requests go to the stand-in bid server (the
 * configuration's "BID_SERVER_URL" becomes its address). The server first bids $2.50, which wins,
 * loads through the Bigo stand-in and shows; then $1.00, below the waterfall's unit, which wins.
 */
@RunWith(RobolectricTestRunner::class)
class BiddingExample {
    @Test
    fun bidding() {
        BidServer().use { bids ->
            val folder = bidExampleFolder(bids, "com.example.bidding")
            ConfigServer(folder).use { server ->
                println("Bid server: ${bids.url()}")
                val manager = buildExampleManager("com.example.bidding", server)
                val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
                // A bid of 2.50 beats the waterfall unit at 1.50, so the wait is for a "bill"
                // notice.
                auction("Bid at 2.50", bids, 2.5, "bill", manager.interstitial!!, activity)
                // A bid of 1.00 is below the 1.50 unit, so the wait is for a "loss" notice.
                auction("Bid at 1.00", bids, 1.0, "loss", manager.interstitial!!, activity)
            }
        }
    }

    /** Lets the bid server bid [price], loads and shows [ad], and prints the notices up to [last]. */
    private fun auction(name: String, bids: BidServer, price: Double, last: String, ad: FullScreenAd, activity: Activity) {
        // Notices from earlier auctions are counted here and dropped below, so only this auction's
        // notices count.
        val seen = bids.notices().size
        // The bid targets the bid unit's slot, and its markup names the same slot.
        bids.bid("bigo-inter-bid-1", BidServer.Bid(price, "<bigo-ad slot=\"bigo-inter-bid-1\"/>"))
        showOnce(name, ad, activity)
        runUntil { bids.notices().drop(seen).any { it.startsWith(last) } }
        bids.notices().drop(seen).forEach { println("$name: bid server received notice $it") }
    }
}
