package example

import android.app.Activity
import android.os.Looper
import ads.FullScreenAd
import android.widget.LinearLayout
import com.velvovik.internal.visibleActivity
import sdk.BannerAdView
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.internal.SdkState
import com.ironsource.mediationsdk.model.NetworkSettings
import ads.interstitial
import ads.rewarded
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.BidServer
import standin.ConfigServer

/**
 * The ironSource example: the interstitial and rewarded ads of the ironSource stand-in through each path
 * of the ironSource adapter, one configuration each: LevelPlay units (`com.example.ironsource`),
 * demand-only units (labels with "Demand", `com.example.ironsource.demand`) and bid units whose bids
 * come from the stand-in bid server (`com.example.ironsource.bid`); then a demand-only instance the
 * stand-in does not take ("abc"), whose load fails with its mapped code.
 *
 * Last, the LevelPlay custom network, with the example in LevelPlay's part: `com.example.ironsource.core`
 * loads its interstitial and rewarded ads through LevelPlay (its "Core" units); while LevelPlay's
 * auction for such an ad unit runs, LevelPlay creates CASCustomAdapter and the unit's class by name and
 * loads this SDK's ad (here from its Bigo units) at the floor of the instance name, then shows it.
 */
@RunWith(RobolectricTestRunner::class)
class IronSourceExample {
    @Test
    fun ironSource() {
        BidServer().use { bids ->
            val folder = bidExampleFolder(bids, *listOf("", ".demand", ".bid", ".core").map { "com.example.ironsource$it" }.toTypedArray())
            // Every "101" in the demand-only configuration becomes "abc"; the file is written
            // before the configuration server is created over the folder.
            File(folder, "com.example.ironsource.fail.json")
                .writeText(File(folder, "com.example.ironsource.demand.json").readText().replace("101", "abc"))
            ConfigServer(folder).use { server ->
                val activity = visibleActivity()
                val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
                activity.setContentView(layout)
                // Both paths share one activity and layout; showBanner removes its view again, so
                // each banner is added to an empty layout.
                for ((path, casId) in listOf("LevelPlay" to "com.example.ironsource", "Demand-only" to "com.example.ironsource.demand")) {
                    val manager = buildExampleManager(casId, server)
                    showOnce("$path interstitial", manager.interstitial!!, activity)
                    showOnce("$path rewarded", manager.rewarded!!, activity)
                    showBanner("$path banner", casId, layout)
                }
                val failing = buildExampleManager("com.example.ironsource.fail", server)
                showOnce("Demand-only interstitial of instance abc", failing.interstitial!!, activity)

                // Registered before the bid manager is built and loads; the banner's bid of 1.5 is
                // the lowest of the three.
                bids.bid("is-inter-bid", BidServer.Bid(2.0, "<is-ad instance=\"is-inter-bid\"/>"))
                bids.bid("is-reward-bid", BidServer.Bid(2.5, "<is-ad instance=\"is-reward-bid\"/>"))
                bids.bid("is-banner-bid", BidServer.Bid(1.5, "<is-ad instance=\"is-banner-bid\"/>"))
                val manager = buildExampleManager("com.example.ironsource.bid", server)
                showOnce("Bid interstitial", manager.interstitial!!, activity)
                showOnce("Bid rewarded", manager.rewarded!!, activity)
                showBanner("Bid banner", "com.example.ironsource.bid", layout)
                // Waits for three notices starting with "bill", one per bid format; every notice
                // received is printed, not only those.
                runUntil { bids.notices().count { it.startsWith("bill") } == 3 }
                bids.notices().forEach { println("Bid server received notice $it") }

                val core = buildExampleManager("com.example.ironsource.core", server)
                // Created by class name, as LevelPlay does, and initialized with empty data before
                // either of its units is used.
                val network = Class.forName("com.ironsource.adapters.custom.cas.CASCustomAdapter")
                    .getDeclaredConstructor().newInstance() as BaseAdapter
                network.init(AdData(emptyMap(), emptyMap()), activity, object : NetworkInitializationListener {
                    override fun onInitSuccess() = println("CASCustomAdapter: onInitSuccess")
                    override fun onInitFailed(errorCode: Int, errorMessage: String?) = println("CASCustomAdapter: onInitFailed $errorCode")
                })
                customNetwork("CASCustomInterstitial", "core-inter", core.interstitial!!, activity)
                customNetwork("CASCustomRewardedVideo", "core-reward", core.rewarded!!, activity)

            }
        }
    }

    /** Loads a banner of [casId] in a banner view in [layout] and prints its callbacks up to the impression. */
    private fun showBanner(name: String, casId: String, layout: LinearLayout) {
        val events = ArrayList<String>()
        val banner = BannerAdView(layout.context)
        banner.casId = casId
        banner.listener = printingBannerListener(name, events, { "" }, { "unit ${it.unitId}, cpm ${it.costPerMille}" })
        layout.addView(banner)
        banner.loadAd()
        runUntil { events.any { it.startsWith("onAdImpression") || it.startsWith("onAdFailed") } }
        banner.destroy()
        // Removed after destroy so that the next banner is the layout's only child.
        layout.removeView(banner)
    }

    /**
     * LevelPlay's part for one ad unit of the custom network: a show before any load, then, while the
     * app's [ad] loads [adUnitId] through LevelPlay, the unit's load at the floor "1.0" and its show.
     */
    private fun customNetwork(className: String, adUnitId: String, ad: FullScreenAd, activity: Activity) {
        // The unit class is looked up by name in the custom adapter's package and built with
        // network settings named "CAS".
        val unit = Class.forName("com.ironsource.adapters.custom.cas.$className")
            .getConstructor(NetworkSettings::class.java).newInstance(NetworkSettings("CAS"))
        // The floor "1.0" travels in the instance name; adUnitId names the ad unit whose app load
        // is waited on below.
        val data = AdData(mapOf("instanceName" to "1.0"), mapOf("adUnitId" to adUnitId))
        val events = ArrayList<String>()
        val listener = object : RewardedVideoAdListener {
            fun print(text: String) = println("$className: $text").also { events.add(text) }
            override fun onAdLoadSuccess() = print("onAdLoadSuccess")
            override fun onAdLoadFailed(errorType: AdapterErrorType, errorCode: Int, errorMessage: String?) =
                print("onAdLoadFailed $errorType $errorCode: $errorMessage")
            override fun onAdOpened() = print("onAdOpened")
            override fun onAdShowSuccess() = print("onAdShowSuccess")
            override fun onAdShowFailed(errorCode: Int, errorMessage: String?) = print("onAdShowFailed $errorCode: $errorMessage")
            override fun onAdClicked() = print("onAdClicked")
            override fun onAdRewarded() = print("onAdRewarded")
            override fun onAdClosed() = print("onAdClosed")
        }
        // One listener serves both unit types; the rewarded cast throws for a unit that is neither
        // interstitial nor rewarded.
        fun show() = when (unit) {
            is BaseInterstitial<*> -> unit.showAd(data, activity, listener)
            else -> (unit as BaseRewardedVideo<*>).showAd(data, activity, listener)
        }
        // A show before any load; its callbacks are printed but not waited for.
        show()
        val app = ArrayList<String>()
        ad.setScreenListener(printingListener("$className: the app's load of $adUnitId", app))
        ad.loadAd(activity, 0)
        // The unit loads only while LevelPlay's auction for adUnitId runs, so the app's load must
        // start first. runDue leaves the looper clock still, so tasks posted with a delay stay
        // pending while the unit loads and shows.
        runDue { SdkState.isLoading(adUnitId) }
        when (unit) {
            is BaseInterstitial<*> -> unit.loadAd(data, activity, listener)
            else -> (unit as BaseRewardedVideo<*>).loadAd(data, activity, listener)
        }
        runDue { events.any { it.startsWith("onAdLoad") } }
        show()
        runDue { events.any { it == "onAdClosed" || it.startsWith("onAdShowFailed") } }
        // Only here does the clock move, letting the app's load end with a ready or failed
        // callback.
        runUntil { app.isNotEmpty() }
    }

    /** Runs the main looper's due tasks, without moving its clock, until [done] holds, for up to 10 s. */
    private fun runDue(done: () -> Boolean) {
        // Wall-clock deadline, because the looper clock does not move here and cannot time the
        // wait.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
