package example

import ads.AdSize
import android.widget.LinearLayout
import android.widget.TextView
import com.velvovik.internal.visibleActivity
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleBannerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.BannerAdView
import standin.BidServer
import standin.ConfigServer

/**
 * The Vungle network: `com.example.vungle` has a Vungle banner unit at $1.00 in the waterfall and a
 * Vungle bid unit for the medium rectangle, whose bid requests (with the SDK's bidding token) go to
 * the stand-in bid server. The waterfall's banner loads through the Vungle adapter and stand-in and
 * shows; then the server's bid of $2.50 wins the medium rectangle and its banner loads from the
 * markup; last a banner of `com.example.vungle.invalid`, whose placement id `banner-1` the stand-in
 * rejects, fails with the mapped code.
 */
@RunWith(RobolectricTestRunner::class)
class VungleExample {
    private val events = ArrayList<String>()

    @Test
    fun vungle() {
        BidServer().use { bids ->
            val folder = bidExampleFolder(bids, "com.example.vungle")
            ConfigServer(folder).use { server -> buildExampleManager("com.example.vungle", server) }
            val activity = visibleActivity()
            val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            activity.setContentView(layout)

            show("Vungle banner", "com.example.vungle", AdSize.BANNER, layout)

            bids.bid("MREC-BID-0001", BidServer.Bid(2.5, "<vungle-ad placement=\"MREC-BID-0001\"/>"))
            show("Vungle medium rectangle, bid at 2.50", "com.example.vungle", AdSize.MEDIUM_RECTANGLE, layout)
            // single() throws unless the bid server got exactly one request, so the waterfall
            // banner shown before must not have sent a bid request.
            val token = bids.requests().single().getJSONArray("imp").getJSONObject(0)
                .getJSONObject("ext").getJSONObject("vungle").getString("bid_token")
            println("Bid server received bid_token $token (the Vungle SDK's: ${VungleAds.getBiddingToken(activity)})")
            // The billing notice can arrive after the impression that show() waited for, so wait
            // for it before listing the notices.
            runUntil { bids.notices().any { it.startsWith("bill") } }
            bids.notices().forEach { println("Bid server received notice $it") }

            // This second manager reads the plain example folder, not the bid folder, and serves
            // the invalid id.
            ConfigServer(exampleFolder).use { server -> buildExampleManager("com.example.vungle.invalid", server) }
            show("Vungle banner of placement banner-1", "com.example.vungle.invalid", AdSize.BANNER, layout)
        }
    }

    /** Loads a banner of [casId] and [size] in a new banner view of [layout] until its impression or failure. */
    private fun show(name: String, casId: String, size: AdSize, layout: LinearLayout) {
        val banner = BannerAdView(layout.context)
        banner.casId = casId
        banner.size = size
        banner.listener = printingBannerListener(name, events, {
            // The listener assumes the banner view holds a VungleBannerView whose first child is a
            // TextView; any other layout throws ClassCastException.
            val ad = it.getChildAt(0) as VungleBannerView
            ", the banner view shows \"${(ad.getChildAt(0) as TextView).text}\" (creative ${ad.creativeId})"
        }, { "unit ${it.unitId}, cpm ${it.costPerMille}" })
        layout.addView(banner)
        // Cleared so that the wait below sees only this load's events, not the previous banner's.
        events.clear()
        banner.loadAd()
        runUntil { events.any { it.startsWith("onAdImpression") || it.startsWith("onAdFailed") } }
        banner.destroy()
    }
}
