package example

import ads.interstitial
import ads.rewarded
import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import com.ysocorp.ysonetwork.YsoNetwork
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import sdk.BannerAdView
import standin.BidServer
import standin.ConfigServer

/**
 * The Yso network, which loads only won bids: `com.example.yso` has a bid unit of the Yso source
 * (25) for the banner, the interstitial and the rewarded ad, whose bid requests carry the Yso
 * stand-in's signal to the stand-in bid server. Each bid wins, and YsoNetworkAdapter loads the ad
 * from the bid's markup and shows it; then a markup bought for another placement fails the load.
 */
@RunWith(RobolectricTestRunner::class)
class YsoExample {
    @Test
    fun yso() {
        BidServer().use { bids ->
            val folder = bidExampleFolder(bids, "com.example.yso")
            ConfigServer(folder).use { server ->
                val manager = buildExampleManager("com.example.yso", server)
                val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

                // The bid is queued under the interstitial's placement before its load, so its bid
                // request is answered with $2.00 and this markup.
                bids.bid("yso-inter-1", BidServer.Bid(2.0, markup("yso-inter-1", "Yso interstitial")))
                showOnce("Yso interstitial", manager.interstitial!!, activity)
                // last() is the interstitial's request. optString does not throw when user carries
                // no buyeruid.
                val buyer = bids.requests().last().getJSONObject("user").optString("buyeruid")
                println("Yso interstitial: the bid request's user.buyeruid was $buyer, the Yso signal ${YsoNetwork.getSignal()}")
                bids.bid("yso-reward-1", BidServer.Bid(3.0, markup("yso-reward-1", "Yso rewarded")))
                showOnce("Yso rewarded", manager.rewarded!!, activity)
                banner(bids, activity)
                // The interstitial, the rewarded ad and the banner each won a bid, so three
                // billing notices are due.
                runUntil { bids.notices().count { it.startsWith("bill") } == 3 }
                bids.notices().forEach { println("Yso: bid server received notice $it") }

                // The rewarded ad's markup under the interstitial's placement: its key does not
                // match, so this load fails.
                bids.bid("yso-inter-1", BidServer.Bid(2.0, markup("yso-reward-1", "Yso rewarded")))
                showOnce("Yso interstitial with the rewarded ad's markup", manager.interstitial!!, activity)
            }
        }
    }

    /**
     * Neither key nor text is escaped, so they must not contain a quote or a backslash.
     */
    private fun markup(key: String, text: String) = "{\"key\":\"$key\",\"text\":\"$text\"}"

    /** Puts a banner view into [activity], loads the won bid's banner and prints its listener's calls. */
    private fun banner(bids: BidServer, activity: Activity) {
        bids.bid("yso-banner-1", BidServer.Bid(1.0, markup("yso-banner-1", "Yso banner")))
        val events = ArrayList<String>()
        val layout = LinearLayout(activity)
        activity.setContentView(layout)
        val banner = BannerAdView(activity)
        banner.casId = "com.example.yso"
        banner.listener = printingBannerListener("Yso banner", events, {
            ", the banner view shows \"${(it.getChildAt(0) as TextView).text}\""
        }, { "cpm ${it.costPerMille}" })
        layout.addView(banner)
        banner.loadAd()
        // Waits only for the first callback, whether the load succeeded or failed.
        runUntil { events.isNotEmpty() }
        banner.getChildAt(0)?.performClick()
        runUntil { "onAdClicked" in events }
        banner.destroy()
    }
}
