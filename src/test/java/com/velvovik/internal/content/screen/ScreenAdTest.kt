package com.velvovik.internal.content.screen

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import ads.AppOpenAd
import ads.interstitial
import ads.rewarded
import com.velvovik.internal.ScreenEvents
import com.velvovik.internal.exampleConfig
import com.velvovik.internal.idleUntil
import com.velvovik.internal.initializedManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreenAdTest {
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private fun loadAndShow(ad: ads.FullScreenAd): ScreenEvents {
        val events = ScreenEvents().listenTo(ad)
        ad.loadAd(null, 0)
        idleUntil { "ready" in events.names }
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
        val noRewardedUnits = exampleConfig.replace("[0, 2.0, 0]", "[0, 0, 0]")
        val events = loadAndShow(initializedManager("com.test.fallback", noRewardedUnits).rewarded!!)
        assertEquals(listOf("ready", "shown", "rewarded", "closed"), events.names)
    }

    @Test
    fun appOpenLoadsFromBigoAndShows() {
        initializedManager("com.test.open")
        val events = loadAndShow(AppOpenAd(RuntimeEnvironment.getApplication(), "com.test.open"))
        assertEquals(listOf("ready", "shown", "closed"), events.names)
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
        events.failure = null
        interstitial.tryToShow(activity, false)
        rewarded.tryToShow(activity, false)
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
}
