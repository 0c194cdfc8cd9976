/*
 * Drives CASMediationAdapter the way MAX drives a custom network's adapter, one format at a time,
 * and checks the callbacks MAX would receive. Each test first builds an initialized manager and
 * makes its CAS id the default, so the adapter, which is built with no id, loads from that
 * manager's waterfall. A load is followed by a show on the same parameters, and the main looper is
 * idled until the expected callback arrives. Full-screen callbacks land as short names in the
 * shared events list, which tests compare in order or clear between loads.
 */
package com.velvovik.adapters

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.mediation.MaxAdFormat
import com.applovin.impl.mediation.MaxAdapterParametersImpl
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.velvovik.adapters.applovin.core.CASMediationAdapter
import com.velvovik.internal.idleUntil
import com.velvovik.internal.initializedManager
import com.velvovik.internal.main.MainAdSettings
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** MAX loads this SDK's ads through the bridge, as MAX calls a custom network's adapter. */
@RunWith(RobolectricTestRunner::class)
class AppLovinBridgeTest {
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val events = ArrayList<String>()

    /**
     * One listener serves interstitial, rewarded and app-open loads. The rewarded and app-open
     * callbacks forward to the interstitial ones, so every format writes the same names and one
     * list can be compared whatever the format. Only onUserRewarded adds a name of its own.
     */
    private val listener = object : MaxInterstitialAdapterListener, MaxRewardedAdapterListener, MaxAppOpenAdapterListener {
        override fun onInterstitialAdLoaded(extraInfo: Bundle?) { events.add("loaded") }
        override fun onInterstitialAdLoadFailed(error: MaxAdapterError) { events.add("loadFailed $error") }
        override fun onInterstitialAdDisplayed(extraInfo: Bundle?) { events.add("displayed") }
        override fun onInterstitialAdDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?) { events.add("displayFailed") }
        override fun onInterstitialAdClicked() { events.add("clicked") }
        override fun onInterstitialAdHidden() { events.add("hidden") }
        override fun onRewardedAdLoaded(extraInfo: Bundle?) = onInterstitialAdLoaded(extraInfo)
        override fun onRewardedAdLoadFailed(error: MaxAdapterError) = onInterstitialAdLoadFailed(error)
        override fun onRewardedAdDisplayed(extraInfo: Bundle?) = onInterstitialAdDisplayed(extraInfo)
        override fun onRewardedAdDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?) = onInterstitialAdDisplayFailed(error, extraInfo)
        override fun onRewardedAdClicked() = onInterstitialAdClicked()
        override fun onRewardedAdHidden() = onInterstitialAdHidden()
        override fun onUserRewarded(reward: MaxReward) { events.add("rewarded") }
        override fun onAppOpenAdLoaded(extraInfo: Bundle?) = onInterstitialAdLoaded(extraInfo)
        override fun onAppOpenAdLoadFailed(error: MaxAdapterError) = onInterstitialAdLoadFailed(error)
        override fun onAppOpenAdDisplayed(extraInfo: Bundle?) = onInterstitialAdDisplayed(extraInfo)
        override fun onAppOpenAdDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?) = onInterstitialAdDisplayFailed(error, extraInfo)
        override fun onAppOpenAdClicked() = onInterstitialAdClicked()
        override fun onAppOpenAdHidden() = onInterstitialAdHidden()
    }

    /**
     * The second argument is the floor as a string, which the adapter parses, so values such as
     * "1,5" or "floor" change the outcome. The two bundles and the map are empty.
     */
    private fun parameters(unitId: String, floor: String) = MaxAdapterParametersImpl(unitId, floor, Bundle(), Bundle(), emptyMap())

    /** A manager of [casId] whose waterfall the bridge loads from, as after a load through a core unit. */
    private fun initialize(casId: String, json: String = appLovinConfig) {
        // Both steps are needed: the manager holds the waterfall, and the default CAS id is how
        // the adapter finds that manager. Each call replaces the default, so each test uses its
        // own id.
        initializedManager(casId, json)
        MainAdSettings.defaultCasId = casId
    }

    @Test
    fun interstitialAndRewardedFromTheWaterfallShowThroughMax() {
        initialize("com.test.bridge.show")
        val adapter = CASMediationAdapter()
        val inter = parameters("bridge-inter", "1.0")
        adapter.loadInterstitialAd(inter, activity, listener)
        // Waits for the first load callback, whichever it is, before showing.
        idleUntil { events.isNotEmpty() }
        adapter.showInterstitialAd(inter, activity, listener)
        idleUntil { "hidden" in events }
        // The same adapter is reused for the rewarded load below, so a destroyed adapter must
        // still be able to load.
        adapter.onDestroy()
        assertEquals(listOf("loaded", "displayed", "hidden"), events)

        // Cleared so that the rewarded run is compared on its own.
        events.clear()
        val reward = parameters("bridge-reward", "1.0")
        adapter.loadRewardedAd(reward, activity, listener)
        idleUntil { events.isNotEmpty() }
        adapter.showRewardedAd(reward, activity, listener)
        idleUntil { "hidden" in events }
        adapter.onDestroy()
        // The reward reaches MAX before the hide.
        assertEquals(listOf("loaded", "displayed", "rewarded", "hidden"), events)
    }

    @Test
    fun bannerFromTheWaterfallReachesMaxAsItsView() {
        initialize("com.test.bridge.banner")
        var loaded: Pair<View, Bundle?>? = null
        val banner = object : MaxAdViewAdapterListener {
            override fun onAdViewAdLoaded(view: View, extraInfo: Bundle?) { loaded = view to extraInfo }
            override fun onAdViewAdLoadFailed(error: MaxAdapterError) { events.add("loadFailed $error") }
            override fun onAdViewAdDisplayed() { events.add("displayed") }
            override fun onAdViewAdDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?) { events.add("displayFailed") }
            override fun onAdViewAdClicked() { events.add("clicked") }
        }
        CASMediationAdapter().loadAdViewAd(parameters("bridge-banner", "1.0"), MaxAdFormat.BANNER, activity, banner)
        // Waits for both the load, which hands MAX the view, and the displayed callback that
        // follows it.
        idleUntil { loaded != null && "displayed" in events }
        // The direct zone's banner view, of the requested size in dp.
        assertTrue(loaded!!.first is AppLovinAdView)
        // The size reaches MAX in the extra-info bundle under ad_width and ad_height.
        assertEquals(320 to 50, loaded!!.second!!.getInt("ad_width") to loaded!!.second!!.getInt("ad_height"))
    }

    @Test
    fun nativeFromTheWaterfallReachesMaxAsItsAssets() {
        // A Bigo native unit in the waterfall, beside AppLovin's units.
        val json = JSONObject(appLovinConfig)
        // Unit settings are a JSON string inside the configuration. Id 19 matches the network
        // entry added below.
        json.getJSONArray("units").put(JSONObject().put("id", 19).put("label", "native").put("settings", "{\"native_id\":\"bigo-native-1\"}"))
        // Appends 1.2 to the fifth floors row for the added unit; this is above the MAX floor of
        // 1.0.
        json.getJSONArray("floors").getJSONArray(4).put(1.2)
        json.getJSONArray("networks").put(JSONObject().put("id", 19).put("appid", "bigo-app-1"))
        initialize("com.test.bridge.native", json.toString())
        var title: String? = null
        CASMediationAdapter().loadNativeAd(parameters("bridge-native", "1.0"), activity, object : MaxNativeAdAdapterListener {
            override fun onNativeAdLoaded(ad: MaxNativeAd, extraInfo: Bundle?) { title = ad.title }
            override fun onNativeAdLoadFailed(error: MaxAdapterError) { events.add("loadFailed $error") }
            override fun onNativeAdDisplayed(extraInfo: Bundle?) { events.add("displayed") }
            override fun onNativeAdClicked() { events.add("clicked") }
        })
        // Stops on a loaded title or on any failure name, so a failed load also ends the wait.
        idleUntil { title != null || events.isNotEmpty() }
        // The title contains the added unit's native_id, which shows the ad came from that unit
        // and not from one of AppLovin's.
        assertEquals("Bigo ad bigo-native-1", title)
    }

    @Test
    fun floorOfTheUnitRulesTheLoad() {
        initialize("com.test.bridge.floor")
        fun load(unitId: String, floor: String): String {
            events.clear()
            CASMediationAdapter().loadInterstitialAd(parameters(unitId, floor), activity, listener)
            idleUntil { events.isNotEmpty() }
            // single() fails the test unless each load answers with exactly one callback.
            return events.single()
        }
        // The waterfall's interstitial pays 1.5: a floor above it is no fill, a comma decimal is read.
        assertEquals("loadFailed ${MaxAdapterError.NO_FILL}", load("bridge-floor-high", "2.0"))
        // 1,5 is read as 1.5, which equals the price of 1.5, so a floor equal to the price still
        // loads.
        assertEquals("loaded", load("bridge-floor-comma", "1,5"))
        // A floor that is not a number is refused as an invalid configuration.
        assertEquals("loadFailed ${MaxAdapterError.INVALID_CONFIGURATION}", load("bridge-floor-bad", "floor"))
    }

    @Test
    fun waterfallFailureReachesMaxWithTheMediationCode() {
        initialize("com.test.bridge.fail")
        // The configuration has no app-open unit outside the Core unit.
        CASMediationAdapter().loadAppOpenAd(parameters("bridge-open", "1.0"), activity, listener)
        idleUntil { events.isNotEmpty() }
        // The message carries the waterfall's own failure after "mediated", here with code 10.
        assertTrue(events.single().startsWith("loadFailed MaxAdapterError(${MaxAdapterError.INVALID_CONFIGURATION.code}, Invalid Configuration; mediated 10:"))
    }
}
