/*
 * Exercises the ironSource adapter through managers built from small configurations, along the
 * load paths the tests pick by unit label: plain LevelPlay units, demand-only instances, and bid
 * units that load a markup won at a BidServer endpoint. showBoth loads and shows a manager's
 * interstitial and then its rewarded ad, and returns their event names. Other tests build SDK ads
 * directly or by reflection to check destroy and the LevelPlay custom network unit. The mapping of
 * ironSource and LevelPlay errors and source names to this SDK's codes is checked through plain
 * calls.
 */
package com.velvovik.adapters

import android.app.Activity
import ads.AdError2
import ads.interstitial
import ads.rewarded
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.internal.SdkState
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.NetworkSettings
import com.unity3d.ironsourceads.interstitial.InterstitialAd
import com.unity3d.ironsourceads.rewarded.RewardedAd
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayInitError
import com.velvovik.adapters.ironsource.demand.BidBannerAd
import com.velvovik.adapters.ironsource.demand.BidInterstitialAd
import com.velvovik.adapters.ironsource.demand.BidRewardedAd
import com.velvovik.adapters.ironsource.mapInitError
import com.velvovik.adapters.ironsource.mapIronSourceError
import com.velvovik.adapters.ironsource.mapSourceId
import com.velvovik.internal.ScreenEvents
import com.velvovik.internal.idleUntil
import com.velvovik.internal.initializedManager
import com.velvovik.mediation.core.FullScreenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import java.lang.reflect.Proxy
import org.robolectric.RuntimeEnvironment
import standin.BidServer

/** The ironSource adapter's paths, its error mapping and the LevelPlay custom network's units. */
@RunWith(RobolectricTestRunner::class)
class IronSourceAdapterTest {
    /** Made after the SDK starts, which then knows it as the activity in front (demand-only loads need one). */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * Builds one network-14 unit for each label/settings pair. Settings are a JSON string inside
     * the JSON, so callers escape their quotes once for JSON and once for Kotlin. Floors has an
     * empty first row. The second row gives 2.0 to labels starting with "inter", and the third
     * gives 2.0 to labels starting with "reward". For example, config("inter" to a, "reward" to b)
     * gives [[], [2.0, 0], [0, 2.0]].
     */
    private fun config(vararg units: Pair<String, String>, endpoint: String = "") = """
        {"units": [${units.joinToString { (label, settings) -> """{"id": 14, "label": "$label", "settings": "$settings"}""" }}],
         "floors": [[], [${units.joinToString { if (it.first.startsWith("inter")) "2.0" else "0" }}],
                        [${units.joinToString { if (it.first.startsWith("reward")) "2.0" else "0" }}]],
         "networks": [{"id": 14, "appid": "is-test-key", "endpoint": "$endpoint"}], "mainConfig": {}}"""

    /**
     * Loads and shows the interstitial, then the rewarded ad, on one manager, and returns their
     * recorded events as a pair.
     */
    private fun showBoth(casId: String, json: String): Pair<ScreenEvents, ScreenEvents> {
        val manager = initializedManager(casId, json)
        return listOf(manager.interstitial!!, manager.rewarded!!).map { ScreenEvents().loadAndShow(it, activity) }.let { it[0] to it[1] }
    }

    @Test
    fun levelPlayAndDemandOnlyUnitsLoadAndShow() {
        // Reads LevelPlay's static impressionListeners set by reflection and copies it. The
        // comparison after both shows can then prove that each shown ad removed the listener it
        // added.
        val listeners = LevelPlay::class.java.getDeclaredField("impressionListeners").apply { isAccessible = true }.get(null) as Set<*>
        val before = listeners.toSet()
        val (inter, reward) = showBoth("com.test.is.levelplay", config("inter" to "{\\\"inter_id\\\":\\\"lp-i\\\"}", "reward" to "{\\\"reward_id\\\":\\\"lp-r\\\"}"))
        assertEquals(listOf("ready", "shown", "closed"), inter.names)
        assertEquals(listOf("ready", "shown", "rewarded", "closed"), reward.names)
        // Destroyed after their close, the shown ads no longer listen to LevelPlay's impressions.
        assertEquals(before, listeners.toSet())
        // The demand-only instance ids are numeric strings; the next test shows a non-numeric one
        // failing.
        val (dInter, dReward) = showBoth("com.test.is.demand", config("interDemand" to "{\\\"inter_id\\\":\\\"7\\\"}", "rewardDemand" to "{\\\"reward_id\\\":\\\"8\\\"}"))
        assertEquals(listOf("ready", "shown", "closed"), dInter.names)
        assertEquals(listOf("ready", "shown", "rewarded", "closed"), dReward.names)
    }

    @Test
    fun aDemandOnlyInstanceTheSdkRejectsFailsWithItsMappedCode() {
        // Loaded while no activity is known, a demand-only unit fails with code 13 (no activity).
        val noActivity = initializedManager("com.test.is.noactivity", config("interDemand" to "{\\\"inter_id\\\":\\\"7\\\"}")).interstitial!!
        val events = ScreenEvents().listenTo(noActivity)
        // Loaded with the application context, before this test touches the lazy activity.
        noActivity.loadAd(RuntimeEnvironment.getApplication(), 0)
        idleUntil { events.names.isNotEmpty() }
        assertEquals(listOf("loadFailed") to 13, events.names to events.failure!!.code)
        // "x7" is not numeric, unlike "7" and "9". That load fails with code 10 and a message
        // naming the id.
        val (inter, _) = showBoth("com.test.is.bad", config("interDemand" to "{\\\"inter_id\\\":\\\"x7\\\"}", "rewardDemand" to "{\\\"reward_id\\\":\\\"9\\\"}"))
        assertEquals(10, inter.failure!!.code)
        assertTrue(inter.failure!!.message, "Invalid instance id: x7" in inter.failure!!.message)
    }

    @Test
    fun bidUnitsLoadTheWonMarkupThroughTheBiddingApi() {
        BidServer().use { bids ->
            bids.bid("is-i", BidServer.Bid(3.0, "<is-ad/>"))
            bids.bid("is-r", BidServer.Bid(3.0, "<is-ad/>"))
            val (inter, reward) = showBoth("com.test.is.bid", config("interBid" to "{\\\"inter_rtb\\\":\\\"is-i\\\"}", "rewardBid" to "{\\\"reward_rtb\\\":\\\"is-r\\\"}", endpoint = bids.url()))
            assertEquals(listOf("ready", "shown", "closed"), inter.names)
            assertEquals(listOf("ready", "shown", "rewarded", "closed"), reward.names)
            // Every bid request the server received carried ironSource's bidding token as the
            // user's buyeruid.
            assertTrue(bids.requests().all { it.getJSONObject("user").optString("buyeruid") == SdkState.biddingToken() })
        }
    }

    @Test
    fun destroyingBidAdsDestroysTheirSdkAds() {
        // Started by hand, since the bid ads below are built directly and not through a manager.
        SdkState.init(RuntimeEnvironment.getApplication(), "is-test-key")
        // One proxy acts as both request types. Each call is answered from the map by method name,
        // so getUnitId, getSizeType and getContext return fixed values and any other method
        // returns null.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FullScreenAdRequest::class.java, MediationBannerAdRequest::class.java)) { _, method, _ ->
            mapOf("getUnitId" to "is-d", "getSizeType" to 0, "getContext" to RuntimeEnvironment.getApplication())[method.name]
        }
        val ads = listOf(BidInterstitialAd(request as FullScreenAdRequest, "<is-ad/>"), BidRewardedAd(request, "<is-ad/>"), BidBannerAd(request as MediationBannerAdRequest, "<is-ad/>"))
        // Runs any work pending on the main looper before the SDK ads are read.
        shadowOf(Looper.getMainLooper()).idle()
        // Takes each wrapper's SDK object from the first declared field named interstitialAd,
        // rewardedAd or bannerView, whichever that wrapper has.
        val sdkAds = ads.map { ad -> ad.javaClass.declaredFields.first { it.name in setOf("interstitialAd", "rewardedAd", "bannerView") }.apply { isAccessible = true }.get(ad) }
        // Giving the banner view a parent lets the final check show that destroy detaches it.
        FrameLayout(activity).addView(sdkAds[2] as View)
        ads.forEach { it.destroy() }
        // After destroy, both full-screen SDK ads report not ready and the banner view has no
        // parent.
        assertEquals(listOf(false, false, null), listOf((sdkAds[0] as InterstitialAd).isReadyToShow, (sdkAds[1] as RewardedAd).isReadyToShow, (sdkAds[2] as View).parent))
    }

    @Test
    fun errorsMapToTheMediationCodes() {
        // Codes 526, 520 and 509 map to fixed errors. Code 508 splits on its message: "response
        // does not contain ads" gives 10 and other text gives 7. An unlisted code such as 999
        // gives 0, with the ironSource code appended to the message.
        assertEquals(AdError2.REACHED_CAP, IronSourceError(526, "cap").mapIronSourceError())
        assertEquals(AdError2.NO_CONNECTION, IronSourceError(520, "offline").mapIronSourceError())
        assertEquals(AdError2.NO_FILL, IronSourceError(509, "none").mapIronSourceError())
        assertEquals(10, IronSourceError(508, "response does not contain ads").mapIronSourceError().code)
        assertEquals(7, IronSourceError(508, "init").mapIronSourceError().code)
        assertEquals("Frequency capped", IronSourceError(604, "x").mapIronSourceError().message)
        assertEquals(0 to "odd; IS Code: 999", IronSourceError(999, "odd").mapIronSourceError().let { it.code to it.message })
        assertEquals(10, LevelPlayInitError(501, "The app key is empty").mapInitError().code)
        // Known names map by the list, others through the network table, unknown ones to ironSource.
        val ad = MediationAd()
        assertEquals(listOf(19, 5, 14), listOf("Bigo", "AppLovin", "Unknown").map { ad.mapSourceId(it) })
    }

    @Test
    fun customNetworkUnitWithoutAppLoadShowsNotReadyAndFailsToLoad() {
        // The custom network unit is reached by class name and built with a NetworkSettings named
        // CAS.
        val unit = Class.forName("com.ironsource.adapters.custom.cas.CASCustomInterstitial")
            .getConstructor(NetworkSettings::class.java).newInstance(NetworkSettings("CAS")) as BaseInterstitial<*>
        val events = ArrayList<String>()
        val listener = object : InterstitialAdListener {
            override fun onAdLoadSuccess() { events.add("loaded") }
            override fun onAdLoadFailed(errorType: AdapterErrorType, errorCode: Int, errorMessage: String?) { events.add("$errorType $errorMessage") }
            override fun onAdOpened() { events.add("opened") }
            override fun onAdShowSuccess() { events.add("shown") }
            override fun onAdShowFailed(errorCode: Int, errorMessage: String?) { events.add("showFailed $errorCode") }
            override fun onAdClicked() { events.add("clicked") }
            override fun onAdClosed() { events.add("closed") }
        }
        // The data names a unit id no manager knows and gives "1.0" as the instance name.
        val data = AdData(mapOf("instanceName" to "1.0"), mapOf("adUnitId" to "no-such-unit"))
        // Show comes before load: the unit answers showFailed with code 1, and the load then fails
        // as no fill with the message "Invalid state".
        unit.showAd(data, activity, listener)
        unit.loadAd(data, activity, listener)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("showFailed 1", "ADAPTER_ERROR_TYPE_NO_FILL Invalid state"), events)
        assertEquals(false, unit.isAdAvailable(data))
    }
}
