/*
 * Runs the DT Exchange adapter against the example configuration: full-screen loads and shows,
 * banner loads of two sizes, and an ad left past its lifetime. The rest calls InneractiveUtils
 * directly for error mapping and impression pricing. Mute and privacy changes are pushed through
 * AdSourceRegistry to check what InneractiveAdManager then holds. The privacy test writes shared
 * ServiceLocator state and resets it in finally.
 */
package com.velvovik.adapters.dtexchange

import ads.AdError2
import ads.AdSize
import ads.interstitial
import ads.rewarded
import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.velvovik.internal.BannerEvents
import com.velvovik.internal.ScreenEvents
import com.velvovik.internal.idleUntil
import com.velvovik.internal.initializedManager
import com.velvovik.internal.loadBannerView
import com.velvovik.internal.mediation.AdSourceRegistry
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.internal.visibleActivity
import com.velvovik.mediation.core.MediationAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The DT Exchange network of the example's configuration, through its adapter and stand-in. */
@RunWith(RobolectricTestRunner::class)
class DTExchangeTest {
    private val config = javaClass.getResource("/example/com.example.dtexchange.json")!!.readText()
    private val activity: Activity by lazy { visibleActivity() }

    private fun loadAndShow(ad: ads.FullScreenAd) = ScreenEvents().loadAndShow(ad, activity).names

    @Test
    fun interstitialLoadsAndShows() {
        val ad = initializedManager("com.test.dt.inter", config).interstitial!!
        assertEquals(listOf("ready", "shown", "closed"), loadAndShow(ad))
    }

    @Test
    fun rewardedLoadsShowsAndRewards() {
        val ad = initializedManager("com.test.dt.reward", config).rewarded!!
        assertEquals(listOf("ready", "shown", "rewarded", "closed"), loadAndShow(ad))
    }

    @Test
    fun bannerShowsTheStandInAdWithItsImpression() {
        initializedManager("com.test.dt.banner", config)
        val events = BannerEvents()
        val view = loadBannerView(activity, "com.test.dt.banner", AdSize.BANNER, events)
        assertEquals(listOf("loaded", "impression"), events.names)
        // The ad's text sits one container deep inside the banner view.
        assertEquals("DT Exchange stand-in banner", ((view.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text)
        assertEquals("210003", events.impression!!.unitId)
        assertEquals("DTExchange", events.impression!!.sourceName)
        view.destroy()
    }

    @Test
    fun anUnknownSpotFailsWithTheMappedCode() {
        initializedManager("com.test.dt.mrec", config)
        val events = BannerEvents()
        // The medium rectangle has no spot in the configuration, so the load fails. The view is
        // destroyed at once, since only the error is checked.
        loadBannerView(activity, "com.test.dt.mrec", AdSize.MEDIUM_RECTANGLE, events).destroy()
        assertEquals(10, events.error!!.code)
        // The failure is code 10, and its message keeps DT Exchange's error name.
        assertTrue(events.error!!.message!!.contains("ERROR_CONFIGURATION_NO_SUCH_SPOT"))
    }

    @Test
    fun anAdThatExpiredFailsToShowAsExpired() {
        val ad = initializedManager("com.test.dt.expired", config).interstitial!!
        val events = ScreenEvents().listenTo(ad)
        ad.loadAd(activity, 0)
        idleUntil { events.names.isNotEmpty() }
        // Moves the main looper's clock 61 minutes past the load, so the ad has expired by the
        // time it is shown. The failure message, not the code, is compared with EXPIRED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61))
        ad.tryToShow(activity, false)
        idleUntil { "closed" in events.names || "showFailed" in events.names }
        assertEquals(AdError2.EXPIRED.message, events.failure!!.message)
    }

    @Test
    fun errorCodesMapToTheSdkCodes() {
        // LOAD_TIMEOUT maps to NO_CONNECTION and SPOT_DISABLED to code 10 with its name as the
        // message. A null code maps to NO_FILL.
        assertEquals(AdError2.NO_CONNECTION, InneractiveUtils.mapErrorCode(InneractiveErrorCode.LOAD_TIMEOUT))
        val disabled = InneractiveUtils.mapErrorCode(InneractiveErrorCode.SPOT_DISABLED)
        assertEquals(10 to "SPOT_DISABLED", disabled.code to disabled.message)
        assertEquals(AdError2.NOT_INITIALIZED, InneractiveUtils.mapErrorCode(InneractiveErrorCode.SDK_NOT_INITIALIZED))
        assertEquals(AdError2.NO_FILL, InneractiveUtils.mapErrorCode(null))
    }

    @Test
    fun impressionPricingInDollarsBecomesTheCostPerMille() {
        val ad = MediationAd()
        // Pricing counts only in USD, so the EUR impression leaves costPerMille at 0.0. Then 0.002
        // USD per impression becomes 0.002 times 1000 = 2.0 per mille, with precision 3 and the
        // creative id c-2.
        InneractiveUtils.applyImpressionData(ad, ImpressionDataOf("c-1", "EUR", 0.004))
        assertEquals(0.0, ad.costPerMille, 0.0)
        InneractiveUtils.applyImpressionData(ad, ImpressionDataOf("c-2", "USD", 0.002))
        assertEquals(2.0, ad.costPerMille, 1e-9)
        assertEquals(3, ad.revenuePrecision)
        assertEquals("c-2", ad.creativeId)
    }

    @Test
    fun muteAndPrivacyReachTheSdk() {
        initializedManager("com.test.dt.settings", config)
        AdSourceRegistry.updateMuteSounds(true)
        assertTrue(InneractiveAdManager.getMuteVideo())
        AdSourceRegistry.updateMuteSounds(false)
        assertFalse(InneractiveAdManager.getMuteVideo())

        val privacy = ServiceLocator.privacy
        // This is shared state, so the finally block below puts consentState back to 0 and
        // doNotSell back to null.
        privacy.consentState = 1
        privacy.doNotSell = true
        try {
            // The registry's adapter 11 receives the change, and the assertions below show it
            // reaching InneractiveAdManager.
            AdSourceRegistry.getAdapterById(11).getAdapter(true).onUserPrivacyChanged(privacy)
        } finally {
            privacy.consentState = 0
            privacy.doNotSell = null
        }
        // consentState 1 gives GDPR consent false, and doNotSell true gives the US privacy string
        // 1YY-.
        assertEquals(false, InneractiveAdManager.getGdprConsent())
        assertEquals("1YY-", InneractiveAdManager.getUSPrivacyString())
    }

    /**
     * Builds the SDK's ImpressionData with one Pricing of currency and value. The function is
     * named like a type, hence the suppression.
     */
    @Suppress("TestFunctionName")
    private fun ImpressionDataOf(creativeId: String, currency: String, value: Double) =
        com.fyber.inneractive.sdk.external.ImpressionData(creativeId, com.fyber.inneractive.sdk.external.ImpressionData.Pricing(currency, value))
}
