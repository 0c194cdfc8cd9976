package example

import ads.AdError2
import ads.AdSize
import ads.AppOpenAd
import ads.interstitial
import ads.rewarded
import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.velvovik.sdk.NativeImpressionListener
import com.velvovik.sdk.nativead.NativeAd
import com.velvovik.sdk.nativead.NativeAdCallback
import com.velvovik.sdk.nativead.NativeAdLoader
import com.velvovik.sdk.nativead.NativeAdView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.BannerAdView
import standin.ConfigServer

/**
 * The Yango network: the units of `com.example.yango` (source 15, "Yandex") load from the Yango
 * stand-in through the Yango adapter: an interstitial, a rewarded ad with its reward and an app-open
 * ad shown on an activity, a banner in a banner view and a native ad bound into a template, each with
 * its callbacks; then the interstitial of `com.example.yango.blank`, whose unit id is blank, fails
 * with the code the adapter maps the stand-in's error to.
 */
@RunWith(RobolectricTestRunner::class)
class YangoExample {
    /**
     * Never cleared. banner() runs first, so the list is not empty when native() reads
     * events.last().
     */
    private val events = ArrayList<String>()

    /**
     * Only the console line gets the "Yango" prefix. The stored text keeps the bare callback name,
     * so checks such as startsWith("native: onImpression") match it.
     */
    private fun print(text: String) {
        println("Yango $text")
        events.add(text)
    }

    @Test
    fun yango() {
        val context = RuntimeEnvironment.getApplication()
        ConfigServer(exampleFolder).use { server ->
            val manager = buildExampleManager("com.example.yango", server)
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            showOnce("Yango interstitial", manager.interstitial!!, activity)
            showOnce("Yango rewarded", manager.rewarded!!, activity)
            showOnce("Yango app open", AppOpenAd(context, "com.example.yango"), activity)
            banner(activity)
            native(activity)

            // This manager is built while the first server is still open. Its interstitial is only
            // loaded, never shown.
            val failing = buildExampleManager("com.example.yango.blank", server).interstitial!!
            val failed = ArrayList<String>()
            failing.setScreenListener(printingListener("Yango interstitial of a blank unit id", failed))
            failing.loadAd(activity, 0)
            // Stops at the first callback of any kind, or after the 10 s limit of runUntil.
            runUntil { failed.isNotEmpty() }
        }
    }

    private fun banner(activity: Activity) {
        val layout = LinearLayout(activity)
        activity.setContentView(layout)
        val banner = BannerAdView(activity)
        banner.casId = "com.example.yango"
        banner.listener = printingBannerListener("Yango banner", events, {
            // Assumes the banner's first child is a ViewGroup that holds a TextView; any other
            // layout makes the cast throw. The sizes printed are the TextView's layout-param
            // values.
            val shown = (it.getChildAt(0) as ViewGroup).getChildAt(0) as TextView
            ", the view shows \"${shown.text}\" (${shown.layoutParams.width}x${shown.layoutParams.height} px)"
        })
        layout.addView(banner)
        banner.loadAd()
        runUntil { events.any { it.startsWith("onAdImpression") || it.startsWith("onAdFailed") } }
        // Clicks the banner's own child view rather than the TextView, then waits for onAdClicked
        // before destroying the banner.
        banner.getChildAt(0).performClick()
        runUntil { "onAdClicked" in events }
        banner.destroy()
    }

    private fun native(activity: Activity) {
        var loaded: NativeAd? = null
        val loader = NativeAdLoader(activity, "com.example.yango", object : NativeAdCallback {
            override fun onNativeAdLoaded(ad: NativeAd) = print("native: onNativeAdLoaded").also { loaded = ad }
            override fun onNativeAdFailedToLoad(error: AdError2) = print("native: onNativeAdFailedToLoad code ${error.code}: ${error.message}")
            override fun onNativeAdFailedToShow(ad: NativeAd, error: AdError2) = print("native: onNativeAdFailedToShow code ${error.code}: ${error.message}")
            override fun onNativeAdClicked(ad: NativeAd) = print("native: onNativeAdClicked")
        })
        loader.loadAd()
        // Ends the wait on a load, or when the newest entry is either native failure callback.
        runUntil { loaded != null || events.last().startsWith("native: onNativeAdFailed") }
        // If the load failed or the wait timed out, nothing is bound.
        val ad = loaded ?: return
        // Set before setNativeAd, so an impression that the binding reports reaches this listener.
        ad.impressionListener = NativeImpressionListener {
            print("native: onImpression from ${it.sourceName} (unit ${it.unitId}, creative ${it.creativeId}, cpm ${it.costPerMille})")
        }
        val view = NativeAdView(activity)
        view.setAdTemplateSize(AdSize.create(360, 120))
        // -1 is MATCH_PARENT in both directions, so the template fills the activity.
        activity.setContentView(view, ViewGroup.LayoutParams(-1, -1))
        view.setNativeAd(ad)
        runUntil { events.last().startsWith("native: onImpression") }
        print("native: headline '${view.headlineView?.text}', body '${view.bodyView?.text}', " +
                "call to action '${view.callToActionView?.text}', ad label '${view.adLabelView?.text}'")
        // Throws if the template has no call-to-action view. The click should produce
        // onNativeAdClicked, which the next wait expects as the newest entry.
        view.callToActionView!!.performClick()
        runUntil { events.last() == "native: onNativeAdClicked" }
        ad.destroy()
    }
}
