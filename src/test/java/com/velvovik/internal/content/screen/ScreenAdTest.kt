/*
 * Robolectric tests of full-screen ads: each gets an interstitial, rewarded, app-open or
 * native-backed ad from an initialized manager, shows it on one shared activity and compares the
 * ordered event names that a ScreenEvents listener records. Most tests use loadAndShow, which
 * waits for "ready" before showing and for "closed" after. The rules test runs one interstitial
 * through several failing shows in a row. Its steps share the ad, its listener and the failure
 * field, so they must keep their order.
 */
package com.velvovik.internal.content.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.view.ViewGroup
import ads.AppOpenAd
import ads.interstitial
import ads.rewarded
import com.velvovik.adapters.bigo.SplashAdWrapper
import com.velvovik.internal.ScreenEvents
import com.velvovik.internal.content.nativead.AppInfoNativeAd
import com.velvovik.internal.exampleConfig
import com.velvovik.internal.idleUntil
import com.velvovik.internal.initializedManager
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.sdk.nativead.NativeAdView
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdLoadListener
import sg.bigo.ads.api.SplashAd
import sg.bigo.ads.api.SplashAdLoader
import sg.bigo.ads.api.SplashAdRequest
import standin.ConfigServer

/** An app's launcher activity. */
class LauncherActivity : Activity()

@RunWith(RobolectricTestRunner::class)
class ScreenAdTest {
    /**
     * Built lazily on first use through Robolectric's setup (create, start, resume, visible), so
     * every show in a test uses the same resumed activity.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private fun loadAndShow(ad: ads.FullScreenAd): ScreenEvents {
        val events = ScreenEvents().listenTo(ad)
        ad.loadAd(null, 0)
        idleUntil { "ready" in events.names }
        // Checked between the event and the show, so a "ready" event without a loaded ad fails
        // here rather than as a show failure.
        assertTrue(ad.isLoaded())
        ad.tryToShow(activity, false)
        idleUntil { "closed" in events.names }
        return events
    }

    @Test
    fun interstitialLoadsFromBigoAndShows() {
        val events = loadAndShow(initializedManager("com.test.inter").interstitial!!)
        assertEquals(listOf("ready", "shown", "closed"), events.names)
    }

    @Test
    fun rewardedLoadsFromBigoAndRewardsTheUser() {
        val events = loadAndShow(initializedManager("com.test.reward").rewarded!!)
        assertEquals(listOf("ready", "shown", "rewarded", "closed"), events.names)
    }

    @Test
    fun rewardedWithoutUnitsFallsBackToAnInterstitialThatRewards() {
        // The replacement changes the configuration only if exampleConfig contains that exact
        // text; the expected events still include "rewarded".
        val noRewardedUnits = exampleConfig.replace("[0, 2.0, 0]", "[0, 0, 0]")
        val events = loadAndShow(initializedManager("com.test.fallback", noRewardedUnits).rewarded!!)
        assertEquals(listOf("ready", "shown", "rewarded", "closed"), events.names)
    }

    @Test
    fun appOpenLoadsFromBigoAndShows() {
        // The manager for this ID is initialized first; the app-open ad is then made from the
        // application and the same ID, not taken from the manager.
        initializedManager("com.test.open")
        val events = loadAndShow(AppOpenAd(RuntimeEnvironment.getApplication(), "com.test.open"))
        assertEquals(listOf("ready", "shown", "closed"), events.names)
    }

    @Test
    fun aBigoSplashThatPlaysToItsEndCloses() {
        BigoAdSdk.initialize(RuntimeEnvironment.getApplication(), "bigo-app", null)
        var splash: SplashAd? = null
        SplashAdLoader.Builder().withAdLoadListener(object : AdLoadListener {
            override fun onAdLoaded(ad: Ad) { splash = ad as SplashAd }
            override fun onError(error: AdError) = Unit
        }).build().loadAd(SplashAdRequest.Builder().withSlotId("bigo-splash-1").build())
        idleUntil { splash != null }
        val calls = ArrayList<String>()
        val wrapper = SplashAdWrapper(splash!!)
        // A dynamic proxy implements every listener method by recording its name and returning
        // null, so the list shows exactly which callbacks onAdFinished triggers, in order.
        wrapper.listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MediationAdListener::class.java)) { _, method, _ ->
            calls.add(method.name).let { null }
        } as MediationAdListener
        wrapper.onAdFinished()
        assertEquals(listOf("onAdClosed"), calls)
    }

    @Test
    fun showRulesAnswerWithTheirCodes() {
        val manager = initializedManager("com.test.rules")
        val interstitial = manager.interstitial!!
        val events = ScreenEvents().listenTo(interstitial)

        // Nothing loaded.
        interstitial.tryToShow(activity, false)
        idleUntil { events.failure != null }
        assertEquals(1, events.failure!!.code)

        // Another ad on screen: both shows start before the first ad closes.
        val rewarded = manager.rewarded!!
        val other = ScreenEvents().listenTo(rewarded)
        interstitial.loadAd(null, 0)
        rewarded.loadAd(null, 0)
        idleUntil { "ready" in events.names && "ready" in other.names }
        // Cleared so the waits below react to a new failure, not to the code 1 left by the first
        // step.
        events.failure = null
        interstitial.tryToShow(activity, false)
        rewarded.tryToShow(activity, false)
        // The interstitial completes normally, while the rewarded show, started right after it,
        // must fail instead.
        idleUntil { "closed" in events.names && other.failure != null }
        assertEquals(12, other.failure!!.code)

        // The minimum interval between interstitials.
        (interstitial as InterstitialScreenAd).configuredInterval = 30
        interstitial.loadAd(null, 0)
        interstitial.tryToShow(activity, false)
        idleUntil { events.failure != null }
        assertEquals(11, events.failure!!.code)

        // No connection.
        interstitial.configuredInterval = 0
        events.failure = null
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        interstitial.tryToShow(activity, false)
        idleUntil { events.failure != null }
        assertEquals(9, events.failure!!.code)
    }

    /** Loads an interstitial of [casId] from the example's native unit and shows it: the dialog and its header. */
    private fun showNativeInterstitial(casId: String): Triple<ScreenEvents, AppInfoNativeAd, ViewGroup> {
        val json = ConfigServer::class.java.getResource("/example/com.example.native.json")!!.readText()
        val ad = initializedManager(casId, json).interstitial!!
        val events = ScreenEvents().listenTo(ad)
        ad.loadAd(null, 0)
        idleUntil { "ready" in events.names }
        ad.tryToShow(activity, false)
        idleUntil { "shown" in events.names }
        val dialog = ShadowDialog.getLatestDialog() as AppInfoNativeAd
        // Walks the dialog's content frame: its first child's first child is the container whose
        // child 0 is the header and whose child 1 holds the native view, as the test below relies
        // on.
        val content = (dialog.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        return Triple(events, dialog, content)
    }

    @Test
    fun nativeContentShowsInTheAppInfoDialogThatClosesAfterItsDelay() {
        val (events, dialog, content) = showNativeInterstitial("com.test.native.inter")
        ((content.getChildAt(1) as ViewGroup).getChildAt(0) as NativeAdView).callToActionView!!.performClick()
        val header = content.getChildAt(0) as ViewGroup
        val close = header.getChildAt(header.childCount - 1)
        // Before the delay, the close control must be disabled and a click on the header must
        // reach no click listener.
        assertFalse(close.isEnabled || header.performClick())
        // Advances the main looper clock by 3000 ms, enough to pass the dialog's close delay.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertTrue(close.isEnabled && header.performClick())
        idleUntil { "closed" in events.names }
        assertFalse(dialog.isShowing)
        assertEquals(listOf("ready", "shown", "clicked", "closed"), events.names)
    }

    @Test
    fun aLauncherRestartedAsASingleTaskDuringTheShowFailsItWithCode13() {
        val (events) = showNativeInterstitial("com.test.native.restart")
        // Registers LauncherActivity with the singleTask launch mode in the shadow package
        // manager, so starting it acts like relaunching the app's launcher.
        shadowOf(activity.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = LauncherActivity::class.java.name
            packageName = activity.packageName
            launchMode = ActivityInfo.LAUNCH_SINGLE_TASK
        })
        // Starts the launcher with the MAIN/LAUNCHER intent while the dialog is still showing; the
        // show must then fail with code 13 rather than close.
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        idleUntil { "showFailed" in events.names }
        assertEquals(13, events.failure!!.code)
    }
}
