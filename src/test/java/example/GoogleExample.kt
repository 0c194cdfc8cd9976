/*
 * Runs as one Robolectric test on a visible activity whose content is a vertical LinearLayout, so
 * the banner and native views it adds are attached. Full-screen ads go through showOnce one after
 * another. The banner and the native ad record into one shared events list, and each step waits
 * with runUntil for its own string before the next step starts. Both managers read the same
 * ConfigServer, and debug mode is switched on only for the Core show.
 */
package example

import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ads.AdError2
import ads.AppOpenAd
import ads.interstitial
import ads.rewarded
import cas.SdkVersions
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.internal.MediationGroups
import com.velvovik.internal.visibleActivity
import com.velvovik.sdk.NativeImpressionListener
import com.velvovik.sdk.nativead.CASMediaView
import com.velvovik.sdk.nativead.NativeAd
import com.velvovik.sdk.nativead.NativeAdCallback
import com.velvovik.sdk.nativead.NativeAdLoader
import com.velvovik.sdk.nativead.NativeAdView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import sdk.BannerAdView
import standin.ConfigServer

/**
 * The Google network: a manager whose units are Google's loads and shows an interstitial, a
 * rewarded and an app-open ad from the Google stand-in through the Google adapter, a banner in a
 * banner view and a native ad in a native ad view. Then a manager with a "Core" Google unit:
 * Google's mediation loads this SDK's own waterfall (a Bigo unit) through CASBridge, and the ad
 * shows; its app-open unit has an ID Google refuses.
 */
@RunWith(RobolectricTestRunner::class)
class GoogleExample {
    /**
     * The whole example runs inside the use block below, so the configuration server is closed
     * only after the last app-open load ends.
     */
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        ConfigServer(exampleFolder).use { server ->
            val activity = visibleActivity()
            val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            activity.setContentView(layout)
            val manager = buildExampleManager("com.example.google", server)
            showOnce("Google interstitial", manager.interstitial!!, activity)
            showOnce("Google rewarded", manager.rewarded!!, activity)
            showOnce("Google app open", AppOpenAd(context, "com.example.google"), activity)

            val events = ArrayList<String>()
            val banner = BannerAdView(activity)
            banner.casId = "com.example.google"
            // The first lambda gets the banner view and treats its first child as Google's AdView
            // and that AdView's first child as the creative, to print the ad size in dp and the
            // layout size in px; the second lambda formats the impression's unit and cpm.
            banner.listener = printingBannerListener("Google banner", events, {
                val ad = it.getChildAt(0) as AdView
                val creative = ad.getChildAt(0).layoutParams
                ", the banner view shows Google's AdView of ${ad.adSize} dp (${creative.width}x${creative.height} px)"
            }, { "unit ${it.unitId}, cpm ${it.costPerMille}" })
            layout.addView(banner)
            banner.loadAd()
            runUntil { events.any { it.startsWith("onAdImpression") || it.startsWith("onAdFailed") } }
            (banner.getChildAt(0) as AdView).getChildAt(0).performClick()
            runUntil { "onAdClicked" in events }
            banner.destroy()

            val loaded = ArrayList<NativeAd>()
            val loader = NativeAdLoader(activity, "com.example.google", object : NativeAdCallback {
                // Each native callback prints and also records into the same events list the
                // banner used, so the waits below look for strings the banner never adds.
                fun print(text: String) = println("Google native: $text").also { events.add(text) }
                override fun onNativeAdLoaded(ad: NativeAd) = print("onNativeAdLoaded").also { loaded.add(ad) }
                override fun onNativeAdFailedToLoad(error: AdError2) = print("onNativeAdFailedToLoad code ${error.code}: ${error.message}")
                override fun onNativeAdFailedToShow(ad: NativeAd, error: AdError2) = print("onNativeAdFailedToShow code ${error.code}")
                override fun onNativeAdClicked(ad: NativeAd) = print("onNativeAdClicked")
            })
            loader.loadAd()
            runUntil { loaded.isNotEmpty() }
            val nativeView = NativeAdView(activity)
            val column = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            nativeView.iconView = ImageView(activity).also { column.addView(it, 48, 48) }
            nativeView.headlineView = TextView(activity).also { column.addView(it) }
            nativeView.bodyView = TextView(activity).also { column.addView(it) }
            nativeView.mediaView = CASMediaView(activity).also { column.addView(it) }
            nativeView.callToActionView = Button(activity).also { column.addView(it) }
            nativeView.addView(column)
            // Set before the view is attached and bound, so the listener is in place for the
            // impression that the wait below expects.
            loaded[0].impressionListener = NativeImpressionListener {
                println("Google native: onImpression from ${it.sourceName} (unit ${it.unitId}, cpm ${it.costPerMille})")
                events.add("native impression")
            }
            layout.addView(nativeView)
            nativeView.setNativeAd(loaded[0])
            runUntil { "native impression" in events }
            println("Google native: headline '${nativeView.headlineView?.text}', body '${nativeView.bodyView?.text}', " +
                    "call to action '${nativeView.callToActionView?.text}', media ${nativeView.mediaView?.getChildAt(0)?.javaClass?.simpleName}")
            nativeView.callToActionView!!.performClick()
            runUntil { "onNativeAdClicked" in events }
            loaded[0].destroy()

            // The custom event of the Core unit's mediation group, as Google's console would set it.
            MediationGroups.setCustomEvent("ca-app-pub-1000000000000001/2000000001", "1.5", "{\"with_waterfall\":1}")
            // Built after the custom event is set, so the Core unit's mediation group already
            // carries it when this manager loads.
            val core = buildExampleManager("com.example.google.core", server)
            // The bridge's own log lines (debug mode) tell how the ad came.
            SdkVersions.settings.debugMode = true
            showOnce("Core interstitial", core.interstitial!!, activity)
            SdkVersions.settings.debugMode = false
            // Keeps only lines tagged CAS.AI_C or containing the bridge marker, which are the
            // lines that tell how the Core ad came.
            ShadowLog.getLogs().filter { it.tag == "CAS.AI_C" || "> Bridge: " in it.msg }
                .forEach { println("Core interstitial log: ${it.msg}") }

            val failed = ArrayList<String>()
            val appOpen = AppOpenAd(context, "com.example.google.core")
            appOpen.setScreenListener(printingListener("Google app open with a refused unit", failed))
            // The wait below ends as soon as the listener records any callback, here the outcome
            // of the refused unit's load.
            appOpen.loadAd(activity, 0)
            runUntil { failed.isNotEmpty() }
        }
    }
}
