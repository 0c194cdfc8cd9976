/*
 * Runs one long example against the served example configuration. The manager is built once and
 * the full-screen ads show on one visible activity. The activity's content is then replaced by a
 * banner column, later by a native view, and finally the MAX adapter class is driven directly.
 * Every helper keeps its own event list, prints each callback and blocks with runUntil until a
 * callback that ends its step arrives. Steps therefore never overlap, and the order in start is
 * the order of the output.
 */
package example

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ads.AdError2
import ads.AdSize
import ads.AppOpenAd
import ads.interstitial
import ads.rewarded
import com.applovin.impl.mediation.MaxAdapterParametersImpl
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxInterstitialAdapter
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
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
import sdk.BannerAdView
import standin.ConfigServer

/**
 * The AppLovin network: a manager whose configuration has a "Core" unit (the MAX ad units of the
 * AppLovin stand-in) and direct AppLovin zones; its interstitial, rewarded and app-open ads, a
 * banner and a native ad load through MAX and show, and a medium rectangle, which only a direct zone serves, fails with
 * the adapter's code. Then MAX's part of the bridge: MAX creates the bridge's class by name and
 * loads an interstitial and a rewarded ad from this SDK's own waterfall (the direct zones), shows them
 * and prints what the bridge tells MAX's listener.
 */
@RunWith(RobolectricTestRunner::class)
class AppLovinExample {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // The config server is closed at the end of use, after every step below.
        ConfigServer(exampleFolder).use { server ->
            val manager = buildExampleManager("com.example.applovin", server)
            val activity = visibleActivity()
            showOnce("AppLovin interstitial", manager.interstitial!!, activity)
            showOnce("AppLovin rewarded", manager.rewarded!!, activity)
            showOnce("AppLovin app open", AppOpenAd(context, "com.example.applovin"), activity)
            val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            // Banners need a parent in the visible activity; this column replaces the previous
            // content view.
            activity.setContentView(layout)
            showBanner(layout, AdSize.BANNER)
            showBanner(layout, AdSize.MEDIUM_RECTANGLE)
            showNative(activity)

            maxLoadsAndShows(activity, "max-bridge-inter", "1.0", MaxInterstitialAdapter::class.java)
            maxLoadsAndShows(activity, "max-bridge-rewar", "1.0", MaxRewardedAdapter::class.java)
        }
    }

    /** Puts a banner view of [size] into [layout], loads it and prints what its listener hears. */
    private fun showBanner(layout: LinearLayout, size: AdSize) {
        val events = ArrayList<String>()
        // The view is created with the layout's context, which is the activity.
        val banner = BannerAdView(layout.context)
        banner.casId = "com.example.applovin"
        banner.size = size
        // The first lambda reads the ad's text two child levels down in the banner view; the
        // second formats the unit id.
        banner.listener = printingBannerListener("AppLovin banner $size", events, {
            ", the view shows \"${((it.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text}\""
        }, { "unit ${it.unitId}" })
        layout.addView(banner)
        banner.loadAd()
        // Either an impression or a failure ends this step, so a size that fails does not hold up
        // later steps.
        runUntil { events.any { it.startsWith("onAdImpression") || it.startsWith("onAdFailed") } }
        banner.destroy()
    }

    /** Loads a native ad, binds it into the app's own asset views, waits for its impression and clicks it. */
    private fun showNative(activity: Activity) {
        val events = ArrayList<String>()
        // Prints each callback with a prefix and records it, so runUntil can wait on the list.
        fun print(text: String) {
            println("AppLovin native: $text")
            events.add(text)
        }
        val ads = ArrayList<NativeAd>()
        val loader = NativeAdLoader(activity, "com.example.applovin", object : NativeAdCallback {
            // The loaded ad is kept so it can be bound after the wait.
            override fun onNativeAdLoaded(ad: NativeAd) = print("onNativeAdLoaded").also { ads.add(ad) }
            override fun onNativeAdFailedToLoad(error: AdError2) = print("onNativeAdFailedToLoad code ${error.code}: ${error.message}")
            override fun onNativeAdFailedToShow(ad: NativeAd, error: AdError2) = print("onNativeAdFailedToShow code ${error.code}")
            override fun onNativeAdClicked(ad: NativeAd) = print("onNativeAdClicked")
        })
        loader.loadAd()
        runUntil { events.isNotEmpty() }
        // A failed load leaves the list empty and ends the native step here.
        val loaded = ads.firstOrNull() ?: return
        // Set before binding, so the impression that follows setNativeAd is heard.
        loaded.impressionListener = NativeImpressionListener { print("onImpression from ${it.sourceName} (unit ${it.unitId})") }
        val view = NativeAdView(activity)
        val column = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // Each asset view is registered on the NativeAdView and laid out in one column; the icon
        // is 48 by 48 pixels.
        view.iconView = ImageView(activity).also { column.addView(it, 48, 48) }
        view.headlineView = TextView(activity).also { column.addView(it) }
        view.bodyView = TextView(activity).also { column.addView(it) }
        view.mediaView = CASMediaView(activity).also { column.addView(it) }
        view.callToActionView = Button(activity).also { column.addView(it) }
        view.addView(column)
        // -1 is MATCH_PARENT for both sides, so the native view fills the activity.
        activity.setContentView(view, ViewGroup.LayoutParams(-1, -1))
        // Binding fills the asset views; their texts are printed only after the impression
        // arrives.
        view.setNativeAd(loaded)
        runUntil { events.any { it.startsWith("onImpression") } }
        print("headline '${view.headlineView?.text}', body '${view.bodyView?.text}', call to action '${view.callToActionView?.text}'")
        // Clicking the call-to-action button is expected to reach onNativeAdClicked.
        view.callToActionView!!.performClick()
        runUntil { "onNativeAdClicked" in events }
        loaded.destroy()
    }

    /** What MAX does with a custom network's unit: creates the adapter by name, loads, shows, destroys. */
    private fun maxLoadsAndShows(activity: Activity, unitId: String, floor: String, format: Class<out MaxAdapter>) {
        val events = ArrayList<String>()
        // For MaxInterstitialAdapter, unit "max-bridge-inter" and floor "1.0", this gives "MAX
        // Interstitial (unit max-bridge-inter, floor 1.0)".
        val name = "MAX ${format.simpleName.removePrefix("Max").removeSuffix("Adapter")} (unit $unitId, floor $floor)"
        fun print(text: String) {
            println("$name: $text")
            events.add(text)
        }
        // Created by class name through reflection with its no-argument constructor, the way MAX
        // creates a custom network's adapter.
        val adapter = Class.forName("com.velvovik.adapters.applovin.core.CASMediationAdapter")
            .getDeclaredConstructor().newInstance() as MaxAdapter
        // The parameters carry the unit id and floor, with empty bundles and an empty map.
        val parameters = MaxAdapterParametersImpl(unitId, floor, Bundle(), Bundle(), emptyMap())
        // The format check matters because one adapter class can implement both interfaces; the
        // interstitial path runs only when that format is asked for.
        if (adapter is MaxInterstitialAdapter && format == MaxInterstitialAdapter::class.java) {
            val listener = object : MaxInterstitialAdapterListener {
                override fun onInterstitialAdLoaded(extraInfo: Bundle?) = print("onInterstitialAdLoaded $extraInfo")
                override fun onInterstitialAdLoadFailed(error: MaxAdapterError) = print("onInterstitialAdLoadFailed $error")
                override fun onInterstitialAdDisplayed(extraInfo: Bundle?) = print("onInterstitialAdDisplayed $extraInfo")
                override fun onInterstitialAdDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?) = print("onInterstitialAdDisplayFailed $error")
                override fun onInterstitialAdClicked() = print("onInterstitialAdClicked")
                override fun onInterstitialAdHidden() = print("onInterstitialAdHidden")
            }
            adapter.loadInterstitialAd(parameters, activity, listener)
            runUntil { events.isNotEmpty() }
            // Shows only when the latest callback is the load success; a load failure skips the
            // show and is caught by the final wait.
            if (events.last().startsWith("onInterstitialAdLoaded")) adapter.showInterstitialAd(parameters, activity, listener)
        } else if (adapter is MaxRewardedAdapter) {
            val listener = object : MaxRewardedAdapterListener {
                override fun onRewardedAdLoaded(extraInfo: Bundle?) = print("onRewardedAdLoaded $extraInfo")
                override fun onRewardedAdLoadFailed(error: MaxAdapterError) = print("onRewardedAdLoadFailed $error")
                override fun onRewardedAdDisplayed(extraInfo: Bundle?) = print("onRewardedAdDisplayed $extraInfo")
                override fun onRewardedAdDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?) = print("onRewardedAdDisplayFailed $error")
                override fun onRewardedAdClicked() = print("onRewardedAdClicked")
                override fun onRewardedAdHidden() = print("onRewardedAdHidden")
                override fun onUserRewarded(reward: MaxReward) = print("onUserRewarded")
            }
            adapter.loadRewardedAd(parameters, activity, listener)
            runUntil { events.isNotEmpty() }
            if (events.last().startsWith("onRewardedAdLoaded")) adapter.showRewardedAd(parameters, activity, listener)
        }
        // The step ends when the ad is hidden or when any load or display failure is printed.
        runUntil { events.any { it.endsWith("Hidden") || "Failed" in it } }
        // Destroys the adapter after each format; each call creates a fresh one.
        adapter.onDestroy()
    }
}
