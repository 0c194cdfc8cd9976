/*
 * Runs the AppLovin adapter under Robolectric against the example configuration. Full-screen,
 * banner and native ads load and show through MAX units or direct zones, and initialization fails
 * on a bad key or under COPPA. App settings and privacy values reach the AppLovin SDK, and errors
 * and network ids map between MAX and the mediation. The private helpers each drive one load and
 * return the callback names with the unit that served it, so each assertion compares one pair per
 * format. Tests that change ServiceLocator's shared settings or privacy put them back in finally
 * blocks, so that later tests do not inherit them.
 */
package com.velvovik.adapters

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import ads.AdError2
import ads.AdSize
import ads.AppOpenAd
import ads.FullScreenAd
import ads.interstitial
import ads.rewarded
import cas.SdkVersions
import com.applovin.impl.MaxAdImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxMediatedNetworkInfo
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.MaxNetworkResponseInfo.AdLoadState
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.getNetworkId
import com.velvovik.adapters.applovin.mapToCasError
import com.velvovik.adapters.applovin.toMaxAdapterError
import com.velvovik.internal.BannerEvents
import com.velvovik.internal.ScreenEvents
import com.velvovik.internal.idleUntil
import com.velvovik.internal.initializedManager
import com.velvovik.internal.loadBannerView
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.internal.visibleActivity
import com.velvovik.sdk.NativeImpressionListener
import com.velvovik.sdk.nativead.NativeAd
import com.velvovik.sdk.nativead.NativeAdCallback
import com.velvovik.sdk.nativead.NativeAdLoader
import com.velvovik.sdk.nativead.NativeAdView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.ConfigServer

/** The AppLovin configuration of the example: a "Core" unit of MAX ad units and direct zones. */
val appLovinConfig: String
    get() = ConfigServer::class.java.getResource("/example/com.example.applovin.json")!!.readText()

@RunWith(RobolectricTestRunner::class)
class AppLovinAdapterTest {
    // Created on first use, so the tests that only call init never start an activity.
    private val activity: Activity by lazy { visibleActivity() }

    /** Loads and shows [ad]; the callbacks and the unit that the app was told of. */
    private fun loadAndShow(ad: FullScreenAd): Pair<List<String>, String?> {
        // ScreenEvents records the callback names; ready's unitId is the unit that loaded, or null
        // when no ready callback came.
        val events = ScreenEvents().loadAndShow(ad, activity, null)
        return events.names to events.ready?.unitId
    }

    /** Loads a banner view of [size] in the activity; its callbacks and the unit of the impression or the error code. */
    private fun loadBanner(casId: String, size: AdSize): Pair<List<String>, Any?> {
        val events = BannerEvents()
        // The view is destroyed as soon as loadBannerView returns; the recorded events are read
        // afterwards.
        loadBannerView(activity, casId, size, events).destroy()
        // On success the pair holds the impression's unit id, a String; on failure it holds the
        // error code, an Int, hence Any?.
        return events.names to (events.impression?.unitId ?: events.error?.code)
    }

    /** Loads a native ad, binds it into the app's views, clicks it; its callbacks and the unit of its impression. */
    private fun loadNative(casId: String): Pair<List<String>, String?> {
        val names = ArrayList<String>()
        val ads = ArrayList<NativeAd>()
        var unitId: String? = null
        NativeAdLoader(activity, casId, object : NativeAdCallback {
            override fun onNativeAdLoaded(ad: NativeAd) { names.add("loaded"); ads.add(ad) }
            override fun onNativeAdFailedToLoad(error: AdError2) { names.add("failed") }
            override fun onNativeAdFailedToShow(ad: NativeAd, error: AdError2) { names.add("showFailed") }
            override fun onNativeAdClicked(ad: NativeAd) { names.add("clicked") }
        }).loadAd()
        // Waits for the first callback of either kind; after a failure, ads is empty and single()
        // throws, so the test fails at this point.
        idleUntil { names.isNotEmpty() }
        val ad = ads.single()
        // The listener is set before the ad is bound, so an impression that binding triggers is
        // still recorded.
        ad.impressionListener = NativeImpressionListener { names.add("impression"); unitId = it.unitId }
        val view = NativeAdView(activity)
        val column = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        view.headlineView = TextView(activity).also { column.addView(it) }
        view.callToActionView = Button(activity).also { column.addView(it) }
        // NativeAdView.addView puts the column into the renderer's frame rather than beside it.
        view.addView(column)
        // Attaching the view runs onAttachedToWindow, which hands the view to the renderer before
        // the ad is bound.
        activity.setContentView(view)
        view.setNativeAd(ad)
        // Stops on either outcome, so a failed show also ends the wait; the compared names then
        // show which one came.
        idleUntil { "impression" in names || "showFailed" in names }
        // The call-to-action button is one of clickableViews, so its click is expected to reach
        // onNativeAdClicked.
        view.callToActionView!!.performClick()
        idleUntil { "clicked" in names }
        ad.destroy()
        return names to unitId
    }

    @Test
    fun maxUnitsLoadAndShowEachFormat() {
        val manager = initializedManager("com.test.applovin.max", appLovinConfig)
        // Each pair lists the callbacks in order, with the MAX unit id of the ready event.
        assertEquals(listOf("ready", "shown", "closed") to "max-inter-000001", loadAndShow(manager.interstitial!!))
        assertEquals(listOf("ready", "shown", "rewarded", "closed") to "max-reward-00001", loadAndShow(manager.rewarded!!))
        // The app open ad is built directly for the application and the CAS ID rather than taken
        // from the manager.
        val appOpen = AppOpenAd(RuntimeEnvironment.getApplication(), "com.test.applovin.max")
        assertEquals(listOf("ready", "shown", "closed") to "max-appopen-0001", loadAndShow(appOpen))
        assertEquals(listOf("loaded", "impression") to "max-banner-00001", loadBanner("com.test.applovin.max", AdSize.BANNER))
        assertEquals(listOf("loaded", "impression", "clicked") to "max-native-00001", loadNative("com.test.applovin.max"))

        // The SDK runs under MAX with the "_id" values of the Core unit as its ad units.
        val sdk = AppLovinSdk.getInstance(RuntimeEnvironment.getApplication())
        assertEquals("max", sdk.core.configuration.mediationProvider)
        // Every unit id here is 16 characters long, in contrast with the 11-character id in
        // maxUnitOfWrongLengthGivesWayToTheDirectZone.
        val units = setOf("max-inter-000001", "max-reward-00001", "max-appopen-0001", "max-banner-00001", "max-native-00001")
        assertEquals(units, sdk.core.configuration.adUnitIds.toSet())
        // The same units also travel as a comma-separated extra parameter; both checks compare
        // sets, so order does not matter.
        assertEquals(units, sdk.settings.extraParameters["disable_b2b_ad_unit_ids"]!!.split(",").toSet())
    }

    @Test
    fun directZonesLoadAndShowInTheWaterfall() {
        // Without Core floors for these formats, their direct zones load.
        val direct = appLovinConfig.replace("[1.0, 1.5,", "[0, 1.5,").replace("[1.0, 0, 2.0,", "[0, 0, 2.0,")
            .replace("[1.0, 0, 0, 0, 1.2]", "[0, 0, 0, 0, 1.2]")
        val manager = initializedManager("com.test.applovin.direct", direct)
        assertEquals(listOf("ready", "shown", "closed") to "zone-inter-1", loadAndShow(manager.interstitial!!))
        assertEquals(listOf("ready", "shown", "rewarded", "closed") to "zone-reward-1", loadAndShow(manager.rewarded!!))
        assertEquals(listOf("loaded", "impression") to "zone-banner-1", loadBanner("com.test.applovin.direct", AdSize.BANNER))
        // A direct zone serves no medium rectangle of a fixed size.
        assertEquals(listOf("failed") to 10, loadBanner("com.test.applovin.direct", AdSize.MEDIUM_RECTANGLE))
    }

    @Test
    fun maxUnitOfWrongLengthGivesWayToTheDirectZone() {
        // The interstitial unit becomes 11 characters instead of 16, and the interstitial then
        // loads from its direct zone.
        val manager = initializedManager("com.test.applovin.short", appLovinConfig.replace("max-inter-000001", "max-inter-1"))
        assertEquals(listOf("ready", "shown", "closed") to "zone-inter-1", loadAndShow(manager.interstitial!!))
    }

    /** Initializes a new AppLovinAdapter with [key] and the units of [casId]'s configuration, as the SDK does. */
    private fun init(key: String, casId: String): AppLovinAdapter {
        val adapter = AppLovinAdapter()
        // Binds under id 5, the same id that getNetworkId gives below for an ad with no loaded
        // response.
        adapter.config.bindAdapter(5, adapter)
        adapter.config.appId = key
        adapter.config.casId = casId
        // A failed initialization is reported through config.error, which the init test reads.
        adapter.initAds(adapter.config)
        return adapter
    }

    // An 86-character key; the init test drops one character to get 85.
    private val key = "k".repeat(86)

    @Test
    fun initFailsForAKeyOfWrongLengthAndUnderCoppa() {
        fun error(key: String, casId: String): AdError2? = init(key, casId).config.error
        // An 85-character key fails with code 10 even with an empty CAS ID.
        assertEquals(10, error(key.drop(1), "")?.code)
        // Builds a manager so that com.test.applovin.coppa has a configuration with MAX units for
        // the second COPPA check.
        initializedManager("com.test.applovin.coppa", appLovinConfig)
        ServiceLocator.privacy.coppa = true
        try {
            // Code 2 without MAX units, 10 with them.
            assertEquals(2, error(key, "")?.code)
            assertEquals(10, error(key, "com.test.applovin.coppa")?.code)
        } finally {
            // Resets COPPA to null so that later tests do not run under it.
            ServiceLocator.privacy.coppa = null
        }
    }

    @Test
    fun appSettingsAndPrivacyReachTheSdk() {
        initializedManager("com.test.applovin.settings", appLovinConfig)
        val settings = ServiceLocator.settings
        settings.isMutedByDefault = true
        settings.userId = "user-7"
        // With consentState 2, the AppLovin SDK reports user consent, as the assertion below
        // checks.
        ServiceLocator.privacy.consentState = 2
        ServiceLocator.privacy.doNotSell = true
        try {
            init(key, "com.test.applovin.settings")
            val sdk = AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()).settings
            assertEquals(true to "user-7", sdk.isMuted to sdk.userIdentifier)
            assertEquals(true to true, AppLovinPrivacySettings.hasUserConsent() to AppLovinPrivacySettings.isDoNotSell())
            // The app's change after initialization reaches the initialized adapter.
            SdkVersions.settings.isMutedByDefault = false
            // The change reaches the SDK later, so the test waits until mute turns off instead of
            // asserting at once.
            idleUntil { !sdk.isMuted }
        } finally {
            // Resets each value set above, whether or not the assertions passed.
            settings.isMutedByDefault = false
            settings.userId = null
            ServiceLocator.privacy.consentState = 0
            ServiceLocator.privacy.doNotSell = null
        }
    }

    @Test
    fun errorsMapBetweenMaxAndTheMediation() {
        // Keys are MAX codes and values are the mediation codes that mapToCasError must give;
        // -7777 is among the inputs that give 0.
        val codes = mapOf(-1009 to 9, -5603 to 10, 204 to 3, -1001 to 8, -5214 to 11, -24 to 1, -7777 to 0)
        codes.forEach { (max, cas) -> assertEquals("MAX $max", cas, MaxError(max, "error", null).mapToCasError().code) }
        // For -1 the message decides: the text Disabled ad format gives 10, while Other gives 0.
        assertEquals(10, MaxError(-1, "Disabled ad format", null).mapToCasError().code)
        assertEquals(0, MaxError(-1, "Other", null).mapToCasError().code)

        assertEquals(MaxAdapterError.NO_FILL, AdError2.NO_FILL.toMaxAdapterError())
        // Codes other than no-fill become an INVALID_CONFIGURATION error that carries the
        // mediation code and message as the mediated network's.
        val configuration = AdError2(10, "No unit").toMaxAdapterError()
        assertEquals(MaxAdapterError.INVALID_CONFIGURATION.code, configuration.code)
        assertEquals(10 to "No unit", configuration.mediatedNetworkErrorCode to configuration.mediatedNetworkErrorMessage)
    }

    @Test
    fun networkIdOfAMaxAdComesFromItsWaterfall() {
        // A MAX ad of another kind than MAX's own, named only by its waterfall's responses.
        fun ad(state: AdLoadState, adapter: String): MaxAd = object : MaxAd by MaxAdImpl("max-inter-000001", MaxAdFormat.INTERSTITIAL) {
            // Only getWaterfall is overridden; every other MaxAd call goes to the MaxAdImpl
            // delegate.
            override fun getWaterfall() = MaxAdWaterfallInfo(listOf(MaxNetworkResponseInfo(state, MaxMediatedNetworkInfo(adapter))))
        }
        // The adapter class name of the loaded response decides the id.
        assertEquals(23, ad(AdLoadState.AD_LOADED, "com.applovin.mediation.adapters.MintegralMediationAdapter").getNetworkId())
        // No loaded response gives AppLovin's id; a custom adapter without the suffix, a custom network.
        assertEquals(5, ad(AdLoadState.FAILED_TO_LOAD, "com.applovin.mediation.adapters.MintegralMediationAdapter").getNetworkId())
        // A loaded adapter whose class name lacks the MediationAdapter suffix gives 32.
        assertEquals(32, ad(AdLoadState.AD_LOADED, "com.example.Custom").getNetworkId())
    }
}
