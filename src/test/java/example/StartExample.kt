package example

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import ads.AdError2
import ads.AdEventListener
import ads.AppOpenAd
import ads.BannerListener
import ads.FullScreenAd
import ads.ImpressionData
import ads.InitError
import ads.interstitial
import ads.rewarded
import cas.SdkVersions
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.screen.ScreenListener
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.BannerAdView
import standin.BidServer
import standin.ConfigServer

/** Runs the main looper until [done] holds, for up to 10 s; the SDK's background work goes on meanwhile. */
fun runUntil(done: () -> Boolean) {
    // Wall-clock deadline; when it passes the wait simply returns, so a caller fails only on what
    // it checks afterwards.
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        // Moves the looper clock 10 ms a round so delayed tasks come due; the sleep gives
        // background threads time to post results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
}

/** A screen listener that prints each callback under [name] and keeps it in [events]. */
fun printingListener(name: String, events: MutableList<String>) = object : ScreenListener {
    fun print(text: String) {
        println("$name: $text")
        events.add(text)
    }

    override fun onAdReady(ad: ImpressionData) = print("onAdReady from ${ad.sourceName} (unit ${ad.unitId}, cpm ${ad.costPerMille})")
    override fun onAdFailedToLoad(format: AdFormat, error: AdError2) = print("onAdFailedToLoad $error")
    override fun onAdShown(ad: ImpressionData) = print("onAdShown from ${ad.sourceName}")
    override fun onAdClicked(ad: ImpressionData) = print("onAdClicked")
    override fun onAdClosed(ad: ImpressionData) = print("onAdClosed")
    override fun onAdFailedToShow(format: AdFormat, error: AdError2) = print("onAdFailedToShow code ${error.code}: ${error.message}")
}

/**
 * A banner listener that prints each callback under [name] and keeps it in [events]; [loadedText] tells
 * what follows onAdLoaded (by default the text that the banner view shows), [impressionText] what an
 * impression names after its source.
 */
fun printingBannerListener(
    name: String,
    events: MutableList<String>,
    loadedText: (BannerAdView) -> String = { ", the banner view shows \"${((it.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text}\"" },
    impressionText: (ImpressionData) -> String = { "unit ${it.unitId}, creative ${it.creativeId}, cpm ${it.costPerMille}" },
) = object : BannerListener {
    fun print(text: String) {
        println("$name: $text")
        events.add(text)
    }

    // The default loadedText expects a TextView two levels into the banner view and throws
    // otherwise; callers whose banners hold other views pass their own.
    override fun onAdLoaded(view: BannerAdView) = print("onAdLoaded${loadedText(view)}")
    override fun onAdFailed(view: BannerAdView, error: AdError2) = print("onAdFailed code ${error.code}: ${error.message}")
    override fun onAdClicked(view: BannerAdView) = print("onAdClicked")
    override fun onAdImpression(view: BannerAdView, impression: ImpressionData) =
        print("onAdImpression from ${impression.sourceName} (${impressionText(impression)})")
}

/** Loads [ad], then shows it on [activity], printing the callbacks. */
fun showOnce(name: String, ad: FullScreenAd, activity: Activity) {
    val events = ArrayList<String>()
    ad.setScreenListener(printingListener(name, events))
    // Only onRewarded is printed; the other events already reach the screen listener.
    ad.adEventListener = object : AdEventListener {
        override fun onShown(impression: ImpressionData) = Unit
        override fun onClicked() = Unit
        override fun onClosed() = Unit
        override fun onFailed(message: String) = Unit
        override fun onRewarded() = println("$name: onRewarded")
    }
    // The wait accepts either load outcome; after a failed load tryToShow still runs, and its
    // onAdFailedToShow ends the second wait.
    ad.loadAd(activity, 0)
    runUntil { events.any { it.startsWith("onAdReady") || it.startsWith("onAdFailedToLoad") } }
    ad.tryToShow(activity, false)
    runUntil { events.any { it == "onAdClosed" || it.startsWith("onAdFailedToShow") } }
}

/** Builds a manager for [casId] from the file `example/<casId>.json` that [server] serves, and prints its initialization. */
fun buildExampleManager(casId: String, server: ConfigServer): ads.Manager {
    // null until the listener reports; the manager is returned after that or once the 10 s
    // deadline passes, whichever comes first.
    var result: InitError? = null
    val manager = SdkVersions.buildManager().withCasId(casId).withExtra("cas_config_url", server.url())
        .withListener { result = it; println("$casId: onInitialized: $it") }.build(RuntimeEnvironment.getApplication())
    runUntil { result != null }
    return manager
}

/** The folder of the example configurations, which the configuration server serves. */
val exampleFolder: File
    get() = File(ConfigServer::class.java.getResource("/example")!!.toURI())

/** A new folder with the example configurations of [casIds], [bids]' address in place of `BID_SERVER_URL`. */
fun bidExampleFolder(bids: BidServer, vararg casIds: String): File = Files.createTempDirectory("bids").toFile().also { folder ->
    casIds.forEach { File(folder, "$it.json").writeText(File(exampleFolder, "$it.json").readText().replace("BID_SERVER_URL", bids.url())) }
}

/**
 * The README's start command: starts the stand-in configuration server, builds a manager for an
 * ID with a listener and prints what the SDK tells the app, from initialization to the shows of an
 * interstitial, a rewarded and an app-open ad of the Bigo stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        ConfigServer(exampleFolder).use { server ->
            println("Configuration server: ${server.url()}")
            var result: InitError? = null
            val manager = SdkVersions.buildManager()
                .withCasId("com.example.game")
                .withExtra("cas_config_url", server.url())
                .withListener { result = it; println("onInitialized: $it") }
                .build(context)
            runUntil { result != null }

            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val interstitial = manager.interstitial!!
            val nothing = ArrayList<String>()
            interstitial.setScreenListener(printingListener("Interstitial with nothing loaded", nothing))
            // A show before any load; the wait ends on the first callback, expected to be
            // onAdFailedToShow.
            interstitial.tryToShow(activity, false)
            runUntil { nothing.isNotEmpty() }

            // showOnce sets its own screen listener on the same interstitial before loading it.
            showOnce("Interstitial", interstitial, activity)
            showOnce("Rewarded", manager.rewarded!!, activity)
            showOnce("App open", AppOpenAd(context, "com.example.game"), activity)
        }

        // Built outside use and never awaited; its callback prints only if it arrives before the
        // test ends.
        SdkVersions.buildManager().withCasId("").withListener { println("Empty ID: onInitialized: $it") }
            .build(context)
    }
}
