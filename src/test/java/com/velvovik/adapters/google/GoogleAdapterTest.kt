/*
 * Runs the Google adapter through managers built from one-unit configurations for each format,
 * checking event order and source name. It also covers the CASBridge path, where a Google unit
 * labelled Core is served by this SDK's own waterfall. MediationGroups.setCustomEvent registers a
 * Google unit as such a custom event, with a value that decides whether the bridged ad or Google's
 * own ad wins. The other tests call AdMobHelper directly for error mapping, paid-event revenue and
 * request building, and ask adapter 0 for signals. Tests that change shared targeting or privacy
 * restore it in finally.
 */
package com.velvovik.adapters.google

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import ads.AppOpenAd
import ads.interstitial
import ads.rewarded
import cas.SdkVersions
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.internal.MediationGroups
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.velvovik.adapters.google.core.CASBridge
import com.velvovik.internal.BannerEvents
import com.velvovik.internal.ScreenEvents
import com.velvovik.internal.content.screen.ScreenAdRequest
import com.velvovik.internal.idleUntil
import com.velvovik.internal.initializedManager
import com.velvovik.internal.loadBannerView
import com.velvovik.internal.mediation.AdSourceRegistry
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.internal.visibleActivity
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.api.SignalCallback
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.NativeImpressionListener
import com.velvovik.sdk.nativead.CASMediaView
import com.velvovik.sdk.nativead.NativeAd
import com.velvovik.sdk.nativead.NativeAdCallback
import com.velvovik.sdk.nativead.NativeAdLoader
import com.velvovik.sdk.nativead.NativeAdView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GoogleAdapterTest {
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val context get() = RuntimeEnvironment.getApplication()

    /** A configuration with one unit of [format] (its key and index) on network [id] with [settings]. */
    private fun config(format: AdFormat, settings: JSONObject, id: Int = 0, label: String = "u", vararg more: Pair<Int, JSONObject>): String {
        val units = listOf(id to settings) + more
        val floors = JSONArray()
        for (index in 0..format.index) floors.put(JSONArray(units.map { if (index == format.index) 2.0 else 0.0 }))
        return JSONObject()
            .put("units", JSONArray(units.mapIndexed { i, (network, unit) ->
                JSONObject().put("id", network).put("label", if (i == 0) label else "u$i").put("settings", unit.toString())
            }))
            .put("floors", floors)
            .put("networks", JSONArray().put(JSONObject().put("id", 19).put("appid", "bigo-app-1")))
            .toString()
    }

    /**
     * The settings hold one key, the format's key followed by _AdUnit, set to the Google unit id.
     */
    private fun googleUnit(format: AdFormat, unitId: String) = config(format, JSONObject().put("${format.key}_AdUnit", unitId))

    private fun loadAndShow(ad: ads.FullScreenAd) = ScreenEvents().loadAndShow(ad, activity, null)

    @Test
    fun interstitialLoadsFromGoogleAndShows() {
        val manager = initializedManager("com.test.google.inter", googleUnit(AdFormat.INTERSTITIAL, "ca-app-pub-1/11"))
        val events = loadAndShow(manager.interstitial!!)
        // Google's own show reports a click between shown and closed, so the expected list
        // includes it.
        assertEquals(listOf("ready", "shown", "clicked", "closed"), events.names)
        assertEquals("AdMob", events.ready?.sourceName)
    }

    @Test
    fun rewardedLoadsFromGoogleAndRewardsTheUser() {
        val manager = initializedManager("com.test.google.reward", googleUnit(AdFormat.REWARDED, "ca-app-pub-1/12"))
        val events = loadAndShow(manager.rewarded!!)
        assertEquals(listOf("ready", "shown", "clicked", "rewarded", "closed"), events.names)
    }

    @Test
    fun appOpenLoadsFromGoogleAndShows() {
        initializedManager("com.test.google.open", googleUnit(AdFormat.APP_OPEN, "/6499/example/app-open"))
        // App-open ads are created from the CAS id and not read from the manager.
        val events = loadAndShow(AppOpenAd(context, "com.test.google.open"))
        assertEquals(listOf("ready", "shown", "clicked", "closed"), events.names)
    }

    @Test
    fun bannerLoadsFromGoogleShowsAndReportsItsImpressionAndClick() {
        initializedManager("com.test.google.banner", googleUnit(AdFormat.BANNER, "ca-app-pub-1/14"))
        val events = BannerEvents()
        val banner = loadBannerView(visibleActivity(), "com.test.google.banner", events = events)
        // The banner's first child is Google's AdView, bound to the configured unit id.
        val adView = banner.getChildAt(0) as AdView
        assertEquals("ca-app-pub-1/14", adView.adUnitId)
        // A click on the AdView's first child is what produces the clicked event.
        adView.getChildAt(0).performClick()
        idleUntil { "clicked" in events.names }
        assertEquals(listOf("loaded", "impression", "clicked"), events.names)
        assertEquals("AdMob", events.impression!!.sourceName)
        banner.destroy()
    }

    /** Loads a native ad of [casId], binds it into a native ad view, waits for its impression and clicks it. */
    private fun showNative(casId: String): List<String> {
        val events = ArrayList<String>()
        val loaded = ArrayList<NativeAd>()
        NativeAdLoader(activity, casId, object : NativeAdCallback {
            override fun onNativeAdLoaded(ad: NativeAd) { loaded.add(ad) }
            override fun onNativeAdFailedToLoad(error: ads.AdError2) { events.add("loadFailed") }
            override fun onNativeAdFailedToShow(ad: NativeAd, error: ads.AdError2) { events.add("showFailed") }
            override fun onNativeAdClicked(ad: NativeAd) { events.add("clicked") }
        }).loadAd()
        idleUntil { loaded.isNotEmpty() }
        val view = NativeAdView(activity)
        val column = LinearLayout(activity)
        view.headlineView = TextView(activity).also { column.addView(it) }
        view.mediaView = CASMediaView(activity).also { column.addView(it) }
        view.callToActionView = Button(activity).also { column.addView(it) }
        view.addView(column)
        // The impression listener is set before the ad is bound. The view becomes the activity's
        // content before binding, and the test then waits for the impression.
        loaded[0].impressionListener = NativeImpressionListener { events.add("impression ${it.sourceName}") }
        activity.setContentView(view)
        view.setNativeAd(loaded[0])
        idleUntil { events.any { it.startsWith("impression") } }
        // The headline text is recorded between impression and click, so the returned list also
        // checks what was bound.
        events.add(view.headlineView!!.text.toString())
        view.callToActionView!!.performClick()
        idleUntil { "clicked" in events }
        return events
    }

    @Test
    fun nativeLoadsFromGoogleShowsAndReportsItsImpressionAndClick() {
        initializedManager("com.test.google.native", googleUnit(AdFormat.NATIVE, "ca-app-pub-1/15"))
        // The headline is the word Google ad followed by the unit id, which shows Google's own ad
        // was bound.
        assertEquals(listOf("impression AdMob", "Google ad ca-app-pub-1/15", "clicked"), showNative("com.test.google.native"))
    }

    @Test
    fun aCoreNativeUnitShowsTheSdksOwnNativeAdThroughTheBridge() {
        // Registers ca-app-pub-1/23 as a custom event with value 1.0. Google's load of this Core
        // unit therefore goes through the bridge to the waterfall's network-19 unit, whose ad
        // reports source Bigo.
        MediationGroups.setCustomEvent("ca-app-pub-1/23", "1.0", null)
        initializedManager("com.test.google.corenative", config(
            AdFormat.NATIVE, JSONObject().put("native_AdUnit", "ca-app-pub-1/23"), label = "Core",
            more = arrayOf(19 to JSONObject().put("native_id", "bigo-native-9"))
        ))
        assertEquals(listOf("impression Bigo", "Bigo ad bigo-native-9", "clicked"), showNative("com.test.google.corenative"))
    }

    @Test
    fun aUnitGoogleRefusesFailsAsAConfigurationError() {
        val manager = initializedManager("com.test.google.refused", googleUnit(AdFormat.INTERSTITIAL, "not-a-google-unit"))
        val events = loadAndShow(manager.interstitial!!)
        assertEquals(listOf("loadFailed"), events.names)
        // The refused unit fails with code 10, and the unit id appears in the message.
        assertEquals(10, events.failure!!.code)
        assertTrue(events.failure!!.message, "not-a-google-unit" in events.failure!!.message)
    }

    @Test
    fun googleErrorsMapToTheSdkCodes() {
        fun map(code: Int, message: String = "m", cause: AdError? = null) =
            AdMobHelper.toAdError(LoadAdError(code, message, "com.google.android.gms.ads", cause)).code
        // Here the message plays no part; code 1 below is the case where it decides.
        assertEquals(listOf(9, 3, 3, 10, 10, 10, 0), listOf(2, 3, 9, 8, 10, 11, 0).map { map(it) })
        assertEquals(10, map(1))
        // Code 1 gives 10 unless the message names the missing js parameter, which gives 0.
        assertEquals(0, map(1, "Missing required \"js\" parameter."))
        // A cause from this SDK (the bridge's error) wins over Google's code.
        assertEquals(3, map(0, cause = AdError(3, "No fill", "com.velvovik")))
        assertEquals(9, map(0, cause = AdError(9, "Offline", "com.velvovik")))
        assertEquals(10, map(3, cause = AdError(10, "Invalid load state", "com.velvovik")))
        // A cause from another domain is ignored, so Google's code 3 stands.
        assertEquals(3, map(3, cause = AdError(10, "Other network", "com.other")))
    }

    @Test
    fun paidEventsSetTheRevenueOnlyForUsdAndAlwaysReportTheImpression() {
        val impressions = ArrayList<String>()
        val ad = MediationAd()
        // Only onAdImpression records anything, so the count below is the number of impressions
        // that updateRevenue reported.
        ad.listener = object : MediationAdListener {
            override val contextService get() = ServiceLocator.contextService
            override val format = AdFormat.INTERSTITIAL
            override val placement: String? = null
            override fun getLogTag() = "Test"
            override fun getActivity(ad: CoreAd) = null
            override fun getSourceName(): String? = null
            override fun onShown(ad: CoreAd) = Unit
            override fun onAdImpression(ad: CoreAd) { impressions.add("impression") }
            override fun onAdHidden(ad: CoreAd) = Unit
            override fun onAdDismissed(ad: CoreAd) = Unit
            override fun onAdExpired(ad: CoreAd) = Unit
            override fun onAdClicked(ad: CoreAd) = Unit
            override fun failAd(ad: CoreAd, error: ads.AdError2) = Unit
        }
        // 2,500,000 micros in USD is 2.5 dollars per impression, stored as 2.5 times 1000 = 2500
        // per mille. PRECISE becomes precision 1.
        AdMobHelper.updateRevenue(ad, AdValue(AdValue.PrecisionType.PRECISE, "USD", 2_500_000), null)
        assertEquals(2500.0, ad.costPerMille, 0.0)
        assertEquals(1, ad.revenuePrecision)
        AdMobHelper.updateRevenue(ad, AdValue(AdValue.PrecisionType.ESTIMATED, "EUR", 9_000_000), null)
        assertEquals(2500.0, ad.costPerMille, 0.0)
        // An ESTIMATED value in USD becomes precision 3.
        AdMobHelper.updateRevenue(ad, AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 1_000), null)
        assertEquals(3, ad.revenuePrecision)
        // Every call reports an impression, the EUR one included.
        assertEquals(3, impressions.size)
    }

    @Test
    fun theAppsSettingsReachGoogleRequests() {
        val request = ScreenAdRequest(AdFormat.INTERSTITIAL, "com.test.google.settings")
        request.setParameter("placement_req_id", "p-1")
        SdkVersions.targeting.keywords = listOf("games", "puzzle")
        SdkVersions.targeting.contentUrl = "https://example.com/level-1"
        ServiceLocator.privacy.consentState = 1
        ServiceLocator.privacy.doNotSell = true
        try {
            // consentState 1 appears as npa "1" and doNotSell true as rdp 1 in the AdMobAdapter
            // extras. The placement_req_id parameter is copied there, and keywords and content URL
            // come from the shared targeting.
            val built = AdMobHelper.buildAdRequest(request, null)
            val extras = built.getNetworkExtrasBundle(AdMobAdapter::class.java)!!
            assertEquals("1", extras.getString("npa"))
            assertEquals(1, extras.getInt("rdp"))
            assertEquals("p-1", extras.getString("placement_req_id"))
            assertEquals(setOf("games", "puzzle"), built.keywords)
            assertEquals("https://example.com/level-1", built.contentUrl)
            assertEquals(15000, built.httpTimeoutMillis)
        } finally {
            SdkVersions.targeting.keywords = null
            SdkVersions.targeting.contentUrl = null
            ServiceLocator.privacy.consentState = 0
            ServiceLocator.privacy.doNotSell = null
        }
    }

    @Test
    fun signalsAreTheQueryInfoOfTheFormat() {
        initializedManager("com.test.google.signals", googleUnit(AdFormat.INTERSTITIAL, "ca-app-pub-1/13"))
        var signals: String? = null
        // The manager has an interstitial unit, but the request is for rewarded. The signals
        // follow the request's format, not the configured unit's.
        val request = ScreenAdRequest(AdFormat.REWARDED, "com.test.google.signals")
        request.setSignalCallback(object : SignalCallback {
            override fun onSuccess(signalsData: String) { signals = signalsData }
            override fun onError(error: ads.AdError2) { signals = "error $error" }
        })
        // Registry adapter 0 collects the signals, and the callback set above receives them.
        AdSourceRegistry.getAdapterById(0).getAdapter(true).collectSignals(request)
        idleUntil { signals != null }
        assertEquals("REWARDED", JSONObject(signals!!).getString("format"))
    }

    /** A manager whose interstitial loads through a "Core" Google unit, with a Bigo unit in its own waterfall. */
    private fun coreManager(casId: String, unitId: String) = initializedManager(casId, config(
        AdFormat.INTERSTITIAL, JSONObject().put("inter_AdUnit", unitId), label = "Core",
        more = arrayOf(19 to JSONObject().put("inter_id", "bigo-$casId"))
    ))

    @Test
    fun aCoreUnitShowsTheSdksOwnAdThroughTheBridge() {
        // With value 1.0, the bridged network-19 ad, priced 2.0 in its waterfall, wins.
        MediationGroups.setCustomEvent("ca-app-pub-1/21", "1.0", null)
        val events = loadAndShow(coreManager("com.test.google.core", "ca-app-pub-1/21").interstitial!!)
        assertEquals(listOf("ready", "shown", "closed"), events.names)
        assertEquals("Bigo", events.ready?.sourceName)
    }

    @Test
    fun aCoreAdBelowTheFloorLosesToGooglesOwnAd() {
        // With value 5.0, the bridged ad at 2.0 falls below it, so Google serves its own ad, which
        // also clicks during its show.
        MediationGroups.setCustomEvent("ca-app-pub-1/22", "5.0", null)
        val events = loadAndShow(coreManager("com.test.google.loss", "ca-app-pub-1/22").interstitial!!)
        assertEquals(listOf("ready", "shown", "clicked", "closed"), events.names)
        assertEquals("AdMob", events.ready?.sourceName)
    }

    @Test
    fun theBridgeRefusesALoadWithoutAPendingCoreLoad() {
        // No Core load is pending, so the bridge fails at once with code 10, "Invalid load state"
        // and this SDK's domain. This is the kind of cause AdMobHelper.toAdError lets win over
        // Google's code.
        var failure: AdError? = null
        CASBridge().loadInterstitialAd(
            MediationInterstitialAdConfiguration(context, Bundle(), Bundle()),
            object : MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> {
                override fun onSuccess(ad: MediationInterstitialAd): MediationInterstitialAdCallback? = null
                override fun onFailure(error: AdError) { failure = error }
            })
        assertEquals(10, failure!!.code)
        assertEquals("Invalid load state", failure!!.message)
        assertEquals("com.velvovik", failure!!.domain)
    }
}
