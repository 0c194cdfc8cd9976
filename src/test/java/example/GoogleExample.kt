package example

import android.app.Activity
import ads.AppOpenAd
import ads.interstitial
import ads.rewarded
import cas.SdkVersions
import com.google.android.gms.ads.internal.MediationGroups
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import standin.ConfigServer

/**
 * The Google network: a manager whose units are Google's loads and shows an interstitial, a
 * rewarded and an app-open ad from the Google stand-in through the Google adapter. Then a manager
 * with a "Core" Google unit: Google's mediation loads this SDK's own waterfall (a Bigo unit)
 * through CASBridge, and the ad shows; its app-open unit has an ID Google refuses.
 */
@RunWith(RobolectricTestRunner::class)
class GoogleExample {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        ConfigServer(exampleFolder).use { server ->
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val manager = buildExampleManager("com.example.google", server)
            showOnce("Google interstitial", manager.interstitial!!, activity)
            showOnce("Google rewarded", manager.rewarded!!, activity)
            showOnce("Google app open", AppOpenAd(context, "com.example.google"), activity)

            // The custom event of the Core unit's mediation group, as Google's console would set it.
            MediationGroups.setCustomEvent("ca-app-pub-1000000000000001/2000000001", "1.5", "{\"with_waterfall\":1}")
            val core = buildExampleManager("com.example.google.core", server)
            // The bridge's own log lines (debug mode) tell how the ad came.
            SdkVersions.settings.debugMode = true
            showOnce("Core interstitial", core.interstitial!!, activity)
            SdkVersions.settings.debugMode = false
            ShadowLog.getLogs().filter { it.tag == "CAS.AI_C" || "> Bridge: " in it.msg }
                .forEach { println("Core interstitial log: ${it.msg}") }

            val failed = ArrayList<String>()
            val appOpen = AppOpenAd(context, "com.example.google.core")
            appOpen.setScreenListener(printingListener("Google app open with a refused unit", failed))
            appOpen.loadAd(activity, 0)
            runUntil { failed.isNotEmpty() }
        }
    }
}
