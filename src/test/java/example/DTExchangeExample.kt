package example

import ads.AdError2
import ads.AdSize2
import ads.BannerListener
import ads.ImpressionData
import ads.interstitial
import ads.rewarded
import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import sdk.BannerAdView
import standin.ConfigServer

/**
 * The DT Exchange network: `com.example.dtexchange` has one DT Exchange unit per format. Its
 * interstitial and rewarded ads load and show through the DT Exchange adapter and stand-in, and its
 * banner shows in an activity with its impression; then the medium rectangle, whose spot ID the
 * stand-in does not know, fails with the code that the adapter maps.
 */
@RunWith(RobolectricTestRunner::class)
class DTExchangeExample {
    private val events = ArrayList<String>()

    private fun printingBannerListener(name: String) = object : BannerListener {
        fun print(text: String) {
            println("$name: $text")
            events.add(text)
        }

        override fun onAdLoaded(view: BannerAdView) {
            val ad = view.getChildAt(0) as ViewGroup
            print("onAdLoaded, the banner view shows \"${(ad.getChildAt(0) as TextView).text}\"")
        }

        override fun onAdFailed(view: BannerAdView, error: AdError2) = print("onAdFailed code ${error.code}: ${error.message}")
        override fun onAdClicked(view: BannerAdView) = print("onAdClicked")
        override fun onAdImpression(view: BannerAdView, impression: ImpressionData) =
            print("onAdImpression from ${impression.sourceName} (unit ${impression.unitId}, creative ${impression.creativeId}, cpm ${impression.costPerMille})")
    }

    @Test
    fun dtExchange() {
        val manager = ConfigServer(exampleFolder).use { server -> buildExampleManager("com.example.dtexchange", server) }
        System.setProperty("robolectric.areWindowsMarkedVisible", "true")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        System.clearProperty("robolectric.areWindowsMarkedVisible")
        showOnce("DT Exchange interstitial", manager.interstitial!!, activity)
        showOnce("DT Exchange rewarded", manager.rewarded!!, activity)

        val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        activity.setContentView(layout)
        for (size in listOf(AdSize2.BANNER, AdSize2.MEDIUM_RECTANGLE)) {
            val banner = BannerAdView(activity)
            banner.casId = "com.example.dtexchange"
            banner.size = size
            banner.listener = printingBannerListener("DT Exchange banner ${banner.size}")
            layout.addView(banner)
            events.clear()
            banner.loadAd()
            runUntil { events.any { it.startsWith("onAdImpression") || it.startsWith("onAdFailed") } }
            banner.destroy()
        }
    }
}
