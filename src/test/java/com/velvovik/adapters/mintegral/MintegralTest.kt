/*
 * Runs each Mintegral format through the mediation manager under Robolectric, using two JSON
 * configurations from test resources: one for waterfall units and one for client bidding. Most
 * tests build a manager for a new id with initializedManager, load through the public ad objects,
 * and compare the ordered callback names that ScreenEvents or BannerEvents collect. The muted
 * setting, privacy fields, BidManager's price and the adapter's interstitial switch are
 * process-wide, so each test that changes one puts its value back in a finally block. The last
 * three tests call toAdError and MintegralAdapter directly.
 */
package com.velvovik.adapters.mintegral

import ads.AdError2
import ads.AdSize
import ads.AppOpenAd
import ads.interstitial
import ads.rewarded
import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import cas.SdkVersions
import com.mbridge.msdk.MBridgeSDK
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.nativex.view.MBMediaView
import com.velvovik.adapters.MintegralAdapter
import com.velvovik.internal.BannerEvents
import com.velvovik.internal.ScreenEvents
import com.velvovik.internal.bidding.ClientBidUnit
import com.velvovik.internal.idleUntil
import com.velvovik.internal.impl.AdsSettingsImpl
import com.velvovik.internal.initializedManager
import com.velvovik.internal.loadBannerView
import com.velvovik.internal.main.MainAdSettings
import com.velvovik.internal.mediation.AdSourceRegistry
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.internal.visibleActivity
import com.velvovik.mediation.core.InitRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.nativead.CASMediaView
import com.velvovik.sdk.nativead.NativeAd
import com.velvovik.sdk.nativead.NativeAdCallback
import com.velvovik.sdk.nativead.NativeAdLoader
import com.velvovik.sdk.nativead.NativeAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Mintegral network of the example's configurations, through its adapter and stand-in. */
@RunWith(RobolectricTestRunner::class)
class MintegralTest {
    /**
     * The resources load from the test classpath; !! makes a missing file fail when the class is
     * instantiated, before any test body runs.
     */
    private val config = javaClass.getResource("/example/com.example.mintegral.json")!!.readText()
    /**
     * Only the bidding test reads this configuration.
     */
    private val bidConfig = javaClass.getResource("/example/com.example.mintegral.bid.json")!!.readText()
    /**
     * Lazy, so tests that never touch an activity, such as the error mapping, never create one.
     */
    private val activity: Activity by lazy { visibleActivity() }

    /** Loads [ad] and shows it; the callbacks' names. */
    private fun loadAndShow(ad: ads.FullScreenAd, ready: ScreenEvents = ScreenEvents()) = ready.loadAndShow(ad, activity).names

    /**
     * The names are compared as an ordered list, so a repeated or out-of-order callback fails as
     * surely as a missing one.
     */
    @Test
    fun interstitialLoadsAndShows() {
        // The !! fails the test here if the manager has no interstitial.
        val ad = initializedManager("com.test.mb.inter", config).interstitial!!
        assertEquals(listOf("ready", "shown", "closed"), loadAndShow(ad))
    }

    @Test
    fun rewardedLoadsShowsAndRewards() {
        // Rewarded adds "rewarded" between shown and closed, and its position is checked too.
        val ad = initializedManager("com.test.mb.reward", config).rewarded!!
        assertEquals(listOf("ready", "shown", "rewarded", "closed"), loadAndShow(ad))
    }

    @Test
    fun appOpenShowsInItsDialog() {
        // The manager is initialized only for its effect, and AppOpenAd is then built by id, so
        // both calls must use the same id.
        initializedManager("com.test.mb.appopen", config)
        assertEquals(listOf("ready", "shown", "closed"), loadAndShow(AppOpenAd(activity, "com.test.mb.appopen")))
    }

    @Test
    fun bannerShowsTheStandInAdWithItsImpression() {
        initializedManager("com.test.mb.banner", config)
        val events = BannerEvents()
        val view = loadBannerView(activity, "com.test.mb.banner", AdSize.BANNER, events)
        assertEquals(listOf("loaded", "impression"), events.names)
        // The unit's text sits two levels down: the banner view's first child is a group whose
        // first child is the TextView.
        assertEquals("Mintegral banner 1010004", ((view.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text)
        // The impression carries the network name and the unit id from the configuration.
        assertEquals("Mintegral" to "1010004", events.impression!!.sourceName to events.impression!!.unitId)
        view.destroy()
    }

    @Test
    fun anUnknownUnitFailsWithTheMappedCode() {
        // The MREC unit is refused by the SDK, and the adapter maps that refusal to code 10.
        initializedManager("com.test.mb.mrec", config)
        val events = BannerEvents()
        // The view is destroyed at once; only the error captured by the events is checked.
        loadBannerView(activity, "com.test.mb.mrec", AdSize.MEDIUM_RECTANGLE, events).destroy()
        assertEquals(10, events.error!!.code)
        // Passing the message as assertTrue's first argument prints the actual text if the check
        // fails.
        assertTrue(events.error!!.message, events.error!!.message!!.contains("The unitID not found for the App"))
    }

    /** The native ad comes with its fetched images, muted as the app's setting says; its views report the impression and clicks. */
    @Test
    fun nativeAdLoadsItsImagesAndBindsMuted() {
        initializedManager("com.test.mb.native", config)
        // The cast exposes isMutedByDefault for writing; the finally block sets it back to false.
        val settings = SdkVersions.settings as AdsSettingsImpl
        settings.isMutedByDefault = true
        val names = ArrayList<String>()
        var loaded: NativeAd? = null
        try {
            NativeAdLoader(activity, "com.test.mb.native", object : NativeAdCallback {
                override fun onNativeAdLoaded(ad: NativeAd) { loaded = ad }
                override fun onNativeAdFailedToLoad(error: AdError2) { names.add("loadFailed") }
                override fun onNativeAdFailedToShow(ad: NativeAd, error: AdError2) = Unit
                override fun onNativeAdClicked(ad: NativeAd) { names.add("clicked") }
            }).loadAd()
            // Waits for either a load or a failure, so a failed load ends the wait and the !!
            // below reports it instead of hanging.
            idleUntil { loaded != null || names.isNotEmpty() }
        } finally {
            // Reset before the view is bound, so the muted check later shows that the setting is
            // taken while loading, not when binding.
            settings.isMutedByDefault = false
        }
        val ad = loaded!!
        // Set before binding so that the impression triggered by setNativeAd is caught.
        ad.impressionListener = com.velvovik.sdk.NativeImpressionListener { names.add("impression") }
        val view = NativeAdView(activity)
        view.headlineView = TextView(activity).also { view.addView(it) }
        view.iconView = android.widget.ImageView(activity).also { view.addView(it) }
        view.mediaView = CASMediaView(activity).also { view.addView(it) }
        view.callToActionView = Button(activity).also { view.addView(it) }
        // The view is attached to the visible activity before the ad is bound to it.
        activity.setContentView(view)
        view.setNativeAd(ad)
        idleUntil { "impression" in names }
        // A click on the call-to-action view must reach onNativeAdClicked.
        view.callToActionView!!.performClick()
        idleUntil { "clicked" in names }
        assertEquals("Mintegral app 1010005", view.headlineView!!.text)
        // A non-null drawable shows that the icon image was fetched during the load.
        assertNotNull(view.iconView!!.drawable)
        // The media view's first child is the SDK's MBMediaView; sound off reflects the muted
        // setting in force at load time.
        assertFalse((view.mediaView!!.getChildAt(0) as MBMediaView).isVideoSoundOn)
        ad.destroy()
    }

    /**
     * The stand-in's bid of 2.50 beats the Bigo unit of 1.50: the ad loads from the bid's token and
     * the bid gets its win notice. A bid of 1.00 loses to the Bigo unit; its loss notice goes out
     * once the kept bid expires.
     */
    @Test
    fun aClientBidWinsAboveTheWaterfallAndLosesBelowIt() {
        // Held so that interstitials can be re-enabled on this adapter in finally, after both bid
        // rounds.
        val adapter = AdSourceRegistry.getAdapterById(23).getAdapter(true)
        try {
            BidManager.setBidPrice("1010006", 2.5)
            val won = ScreenEvents()
            assertEquals(listOf("ready", "shown", "closed"), loadAndShow(initializedManager("com.test.mb.bid.win", bidConfig).interstitial!!, won))
            // The ready event reports the bid's own price, 2.5, as cost per mille.
            assertEquals("Mintegral" to 2.5, won.ready!!.sourceName to won.ready!!.costPerMille)
            // responses() lists every bid made; the last one is this round's, and its win notice
            // is already set.
            assertEquals("win", BidManager.responses().last().notice)

            // A new manager id gives a separate auction, in which the same unit bids 1.0.
            BidManager.setBidPrice("1010006", 1.0)
            val lost = ScreenEvents()
            loadAndShow(initializedManager("com.test.mb.bid.lose", bidConfig).interstitial!!, lost)
            assertEquals("Bigo", lost.ready!!.sourceName)
            val bid = BidManager.responses().last()
            // The losing bid is held and not reported yet.
            assertNull(bid.notice)
            // Reaches into this manager's interstitial bidding state so the held unit can be
            // forced to expire.
            val bidding = MainAdSettings.findAdapter("com.test.mb.bid.lose")!!.adsByFormat[AdFormat.INTERSTITIAL.index]!!.bidding
            (bidding.units.single() as ClientBidUnit).expiryTime = System.currentTimeMillis() - 1
            // Once the only unit has expired, findBestUnit returns null, and the loss notice is
            // sent by this call.
            assertNull(bidding.findBestUnit())
            assertEquals("loss 102 (price not highest)", bid.notice)
        } finally {
            // The price and the interstitial switch are restored even when an assertion above
            // fails.
            BidManager.setBidPrice("1010006", 0.0)
            adapter.config.setEnabled(AdFormat.INTERSTITIAL, true)
        }
    }

    @Test
    fun errorMessagesMapToTheSdkCodes() {
        // Null is mapped like the empty-answer messages, to no fill.
        assertEquals(AdError2.NO_FILL, null.toAdError())
        assertEquals(AdError2.NO_FILL, "has no bid".toAdError())
        assertEquals(AdError2.NO_FILL, "EXCEPTION_RETURN_EMPTY".toAdError())
        assertEquals(AdError2.NOT_INITIALIZED, "init error".toAdError())
        assertEquals(AdError2.NO_CONNECTION, "Network error: timeout".toAdError())
        // Unmatched text falls back to code 0 and keeps the text as the message.
        val other = "something else".toAdError()
        assertEquals(0 to "something else", other.code to other.message)
    }

    /** The SDK needs both the app ID and the app key; either missing fails with its mapped message. */
    @Test
    fun initFailsWithoutTheAppIdOrTheAppKey() {
        // Runs initAds with a minimal request and waits for onSuccess or fail; returns the error,
        // or null on success.
        fun init(appId: String, appKey: String?): AdError2? {
            var result: AdError2? = null
            var done = false
            MintegralAdapter().initAds(object : InitRequest {
                override fun getAppId() = appId
                override fun getContext() = RuntimeEnvironment.getApplication()
                override fun getPrivacy() = ServiceLocator.privacy
                override fun isTesting() = false
                override fun isDebugMode() = false
                // Every numeric option gets its fallback.
                override fun getInt(key: String, fallback: Int) = fallback
                // Only "appkey" is answered; every other string setting is null.
                override fun getString(key: String) = if (key == "appkey") appKey else null
                override fun getExtras() = emptyList<com.velvovik.mediation.core.AdExtras>()
                override fun onSuccess() { done = true }
                override fun fail(error: AdError2) { result = error; done = true }
            })
            idleUntil { done }
            return result
        }
        // An app id without a key gives code 10 with the mismatch message.
        assertEquals(10 to "AppID and appKey do not match correctly", init("118001", null)!!.let { it.code to it.message })
        assertEquals(10 to "The appId not registered", init("", "mb-app-key-1")!!.let { it.code to it.message })
        // With both values present, init succeeds and no error is recorded.
        assertNull(init("118001", "mb-app-key-1"))
    }

    @Test
    fun privacyChoicesReachTheSdk() {
        val privacy = ServiceLocator.privacy
        // Consent state 1 and doNotSell true are expected to reach the SDK as consent false and
        // do-not-track true.
        privacy.consentState = 1
        privacy.doNotSell = true
        try {
            MintegralAdapter().onUserPrivacyChanged(privacy)
        } finally {
            privacy.consentState = 0
            privacy.doNotSell = null
        }
        // Checked after the fields were reset, so these values are what the adapter pushed while
        // they were set.
        assertEquals(false, MBridgeSDK.getConsentStatus())
        assertEquals(true, MBridgeSDK.getDoNotTrackStatus())
    }
}
