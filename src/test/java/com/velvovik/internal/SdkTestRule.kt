package com.velvovik.internal

import android.app.Activity
import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.ConfigServer
import java.io.File
import java.time.Duration
import java.nio.file.Files

/** Runs the main looper until [done] holds; the SDK's background work goes on meanwhile. */
fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
    // The deadline is wall-clock time, because idleFor below advances the looper's own clock and
    // never the real one.
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        if (System.currentTimeMillis() > end) fail("Timed out waiting")
        // Each pass moves the main looper's clock 10 ms, so delayed posts fall due, and the 5 ms
        // sleep gives background threads real time to post back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
}

/** The example configuration, served by the README's start command. */
val exampleConfig: String
    get() = ConfigServer::class.java.getResource("/example/com.example.game.json")!!.readText()

/** A configuration server that serves [json] under each of [casIds]. */
fun configServer(vararg casIds: String, json: String = exampleConfig): ConfigServer {
    // Each call gets a new temporary folder, so servers never share files.
    val folder = Files.createTempDirectory("config").toFile()
    // One file per casId, named "<casId>.json". With no casIds the folder stays empty.
    casIds.forEach { File(folder, "$it.json").writeText(json) }
    return ConfigServer(folder)
}

/** A manager of [casId], initialized from the example configuration. */
fun initializedManager(casId: String, json: String = exampleConfig): ads.Manager = configServer(casId, json = json).use { server ->
    var done = false
    // Any call of the listener ends the wait. The manager is returned whatever result it reports.
    val manager = cas.SdkVersions.buildManager().withCasId(casId).withExtra("cas_config_url", server.url())
        .withListener { done = true }.build(org.robolectric.RuntimeEnvironment.getApplication())
    idleUntil { done }
    // The server closes when this block returns, which is only after the listener has run.
    manager
}

/** An activity whose window counts as visible, as a resumed one does on a device. */
fun visibleActivity(): Activity {
    // Set only around setup() and cleared even if setup throws, so activities built later in the
    // same process keep the default.
    System.setProperty("robolectric.areWindowsMarkedVisible", "true")
    try {
        return Robolectric.buildActivity(Activity::class.java).setup().get()
    } finally {
        System.clearProperty("robolectric.areWindowsMarkedVisible")
    }
}

/** Records the callbacks of a banner view by name, with its impressions and its last error. */
class BannerEvents : ads.BannerListener {
    val names = ArrayList<String>()
    val impressions = ArrayList<ads.ImpressionData>()
    /**
     * Null until the first impression. After a refresh it is the newest one.
     */
    val impression: ads.ImpressionData? get() = impressions.lastOrNull()
    var error: ads.AdError2? = null

    override fun onAdLoaded(view: sdk.BannerAdView) { names.add("loaded") }
    override fun onAdFailed(view: sdk.BannerAdView, error: ads.AdError2) { names.add("failed"); this.error = error }
    override fun onAdClicked(view: sdk.BannerAdView) { names.add("clicked") }
    override fun onAdImpression(view: sdk.BannerAdView, impression: ads.ImpressionData) { names.add("impression"); impressions.add(impression) }
}

/** Puts a banner view of [casId] and [size] into [activity] and loads it until its impression or failure. */
fun loadBannerView(activity: Activity, casId: String, size: ads.AdSize = ads.AdSize.BANNER, events: BannerEvents) = sdk.BannerAdView(activity).also {
    it.casId = casId
    it.size = size
    it.listener = events
    activity.setContentView(it)
    it.loadAd()
    // A load alone does not end the wait. It ends at the first impression or failure.
    idleUntil { "impression" in events.names || "failed" in events.names }
}

/** Records the callbacks of a full-screen ad by name, with the ad that was last ready. */
open class ScreenEvents : com.velvovik.sdk.screen.ScreenListener, ads.AdEventListener {
    val names = ArrayList<String>()
    var failure: ads.AdError2? = null
    var ready: ads.ImpressionData? = null

    override fun onAdReady(ad: ads.ImpressionData) { names.add("ready"); ready = ad }
    override fun onAdFailedToLoad(format: com.velvovik.sdk.AdFormat, error: ads.AdError2) { names.add("loadFailed"); failure = error }
    override fun onAdShown(ad: ads.ImpressionData) { names.add("shown") }
    override fun onAdClicked(ad: ads.ImpressionData) { names.add("clicked") }
    override fun onAdClosed(ad: ads.ImpressionData) { names.add("closed") }
    override fun onAdFailedToShow(format: com.velvovik.sdk.AdFormat, error: ads.AdError2) { names.add("showFailed"); failure = error }
    /**
     * These ScreenListener callbacks record nothing, so shown, clicked and closed are each counted
     * once, by the AdEventListener callbacks.
     */
    override fun onShown(impression: ads.ImpressionData) = Unit
    override fun onClicked() = Unit
    override fun onClosed() = Unit
    override fun onFailed(message: String) = Unit
    override fun onRewarded() { names.add("rewarded") }

    fun listenTo(ad: ads.FullScreenAd): ScreenEvents {
        ad.setScreenListener(this)
        // The same object takes both kinds of callback.
        ad.adEventListener = this
        return this
    }

    /** Loads [ad] from [context] and, once it is ready, shows it on [activity] until it closes or fails to show. */
    fun loadAndShow(ad: ads.FullScreenAd, activity: Activity, context: android.content.Context? = activity): ScreenEvents {
        listenTo(ad)
        ad.loadAd(context, 0)
        // Ends at the first callback of any kind. When the load fails, names holds only
        // "loadFailed" and failure holds its error.
        idleUntil { names.isNotEmpty() }
        if ("ready" in names) {
            ad.tryToShow(activity, false)
            idleUntil { "closed" in names || "showFailed" in names }
        }
        return this
    }
}
