package example

import ads.AdSize
import ads.interstitial
import ads.rewarded
import android.widget.LinearLayout
import com.velvovik.internal.visibleActivity
import org.junit.Test
import org.junit.runner.RunWith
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

    @Test
    fun dtExchange() {
        // buildExampleManager waits for initialization, so the configuration is fetched before use
        // closes the server.
        val manager = ConfigServer(exampleFolder).use { server -> buildExampleManager("com.example.dtexchange", server) }
        val activity = visibleActivity()
        showOnce("DT Exchange interstitial", manager.interstitial!!, activity)
        showOnce("DT Exchange rewarded", manager.rewarded!!, activity)

        val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        activity.setContentView(layout)
        for (size in listOf(AdSize.BANNER, AdSize.MEDIUM_RECTANGLE)) {
            val banner = BannerAdView(activity)
            banner.casId = "com.example.dtexchange"
            banner.size = size
            banner.listener = printingBannerListener("DT Exchange banner ${banner.size}", events)
            layout.addView(banner)
            // Cleared before each size so the wait below sees only this load's callbacks;
            // otherwise the banner's impression would end the medium rectangle's wait at once.
            events.clear()
            banner.loadAd()
            // Ends on either outcome, since the medium rectangle is expected to fail rather than
            // show.
            runUntil { events.any { it.startsWith("onAdImpression") || it.startsWith("onAdFailed") } }
            banner.destroy()
        }
    }
}
