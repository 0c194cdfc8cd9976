package example

import ads.AdError2
import ads.AdSize
import ads.AppOpenAd
import ads.interstitial
import ads.rewarded
import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.mbridge.msdk.mbbid.out.BidManager
import com.velvovik.internal.visibleActivity
import com.velvovik.sdk.NativeImpressionListener
import com.velvovik.sdk.nativead.NativeAd
import com.velvovik.sdk.nativead.NativeAdCallback
import com.velvovik.sdk.nativead.NativeAdLoader
import com.velvovik.sdk.nativead.NativeAdView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.BannerAdView
import standin.ConfigServer

/**
 * The Mintegral network: `com.example.mintegral` has a Mintegral unit per format, whose interstitial,
 * rewarded, app-open, banner and native ads load and show through the Mintegral adapter and
 * stand-in. In `com.example.mintegral.bid` the stand-in's client bid of $2.50 for a Mintegral bid
 * unit beats a Bigo unit of $1.50 and shows. Last, the medium rectangle, whose unit ID the stand-in
 * does not know, fails with the code that the adapter maps.
 */
@RunWith(RobolectricTestRunner::class)
class MintegralExample {
    /**
     * Shared by both helpers: the banner helper clears it, while the native helper only appends,
     * so the native helper's waits check the last entry.
     */
    private val events = ArrayList<String>()

    private fun print(name: String, text: String) {
        println("$name: $text")
        events.add(text)
    }

    /**
     * Loads one banner of the given size into layout, waits until an impression or a load failure
     * is recorded, then destroys it; the view stays in layout.
     */
    private fun banner(size: AdSize, layout: LinearLayout) {
        val banner = BannerAdView(layout.context)
        banner.casId = "com.example.mintegral"
        banner.size = size
        banner.listener = printingBannerListener("Mintegral banner $size", events)
        layout.addView(banner)
        events.clear()
        banner.loadAd()
        runUntil { events.any { it.startsWith("onAdImpression") || it.startsWith("onAdFailed") } }
        banner.destroy()
    }

    private fun native(activity: Activity) {
        val name = "Mintegral native"
        val loaded = ArrayList<NativeAd>()
        NativeAdLoader(activity, "com.example.mintegral", object : NativeAdCallback {
            override fun onNativeAdLoaded(ad: NativeAd) = print(name, "onNativeAdLoaded").also { loaded.add(ad) }
            override fun onNativeAdFailedToLoad(error: AdError2) = print(name, "onNativeAdFailedToLoad code ${error.code}: ${error.message}")
            override fun onNativeAdFailedToShow(ad: NativeAd, error: AdError2) = print(name, "onNativeAdFailedToShow code ${error.code}")
            override fun onNativeAdClicked(ad: NativeAd) = print(name, "onNativeAdClicked")
        }).loadAd()
        runUntil { loaded.isNotEmpty() }
        // single fails if the callback delivered more than one ad for this one load.
        val ad = loaded.single()
        ad.impressionListener = NativeImpressionListener {
            print(name, "onImpression from ${it.sourceName} (unit ${it.unitId}, cpm ${it.costPerMille})")
        }
        val view = NativeAdView(activity)
        val column = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        view.headlineView = TextView(activity).also { column.addView(it) }
        view.bodyView = TextView(activity).also { column.addView(it) }
        view.callToActionView = Button(activity).also { column.addView(it) }
        view.addView(column)
        // Replaces the whole content view, the banner layout included, with the native ad view
        // filling the screen.
        activity.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        view.setNativeAd(ad)
        // Checks only the newest entry, so it holds once the impression is the latest recorded
        // callback.
        runUntil { events.last().startsWith("onImpression") }
        println("$name: headline '${view.headlineView?.text}', body '${view.bodyView?.text}', call to action '${view.callToActionView?.text}'")
        view.callToActionView!!.performClick()
        runUntil { events.last() == "onNativeAdClicked" }
        ad.destroy()
    }

    @Test
    fun mintegral() {
        ConfigServer(exampleFolder).use { server ->
            val manager = buildExampleManager("com.example.mintegral", server)
            val activity = visibleActivity()

            showOnce("Mintegral interstitial", manager.interstitial!!, activity)
            showOnce("Mintegral rewarded", manager.rewarded!!, activity)
            showOnce("Mintegral app open", AppOpenAd(activity, "com.example.mintegral"), activity)
            val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            activity.setContentView(layout)
            banner(AdSize.BANNER, layout)
            native(activity)

            // A Bigo waterfall unit at $1.50 and a Mintegral bid unit, for which the stand-in bids $2.50.
            BidManager.setBidPrice("1010006", 2.5)
            val bidding = buildExampleManager("com.example.mintegral.bid", server)
            showOnce("Mintegral bid at 2.50", bidding.interstitial!!, activity)
            BidManager.responses().forEach {
                println("Mintegral stand-in: bid ${it.price} with token ${it.bidToken}, notice: ${it.notice}")
            }

            // Puts the banner layout back, since native() left its own view as the content.
            activity.setContentView(layout)
            banner(AdSize.MEDIUM_RECTANGLE, layout)
        }
    }
}
