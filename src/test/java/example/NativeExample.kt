package example

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ads.AdError2
import ads.AdSize
import ads.interstitial
import com.velvovik.sdk.NativeImpressionListener
import com.velvovik.sdk.nativead.CASMediaView
import com.velvovik.sdk.nativead.NativeAd
import com.velvovik.sdk.nativead.NativeAdCallback
import com.velvovik.sdk.nativead.NativeAdLoader
import com.velvovik.sdk.nativead.NativeAdView
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.ConfigServer

/**
 * Native ads: loads native ads of the Bigo stand-in through the waterfall of `com.example.native`,
 * binds one into a NativeAdView built in code with the app's own asset views and another into the
 * MEDIUM template, and prints the bound texts, the impression and a click; shows an interstitial
 * loaded from the native unit `my-native-inter` in the SDK's dialog and closes it after its delay;
 * then a load that fails with its code, from `com.example.native.empty`, whose Bigo unit has no slot id.
 */
@RunWith(RobolectricTestRunner::class)
class NativeExample {
    /**
     * Shared by both loaders through callback; each loaded ad stays here until show takes it.
     */
    private val loaded = ArrayList<NativeAd>()
    private val events = ArrayList<String>()

    private val callback = object : NativeAdCallback {
        override fun onNativeAdLoaded(ad: NativeAd) = print("onNativeAdLoaded").also { loaded.add(ad) }
        override fun onNativeAdFailedToLoad(error: AdError2) = print("onNativeAdFailedToLoad code ${error.code}: ${error.message}")
        override fun onNativeAdFailedToShow(ad: NativeAd, error: AdError2) = print("onNativeAdFailedToShow code ${error.code}")
        override fun onNativeAdClicked(ad: NativeAd) = print("onNativeAdClicked")
    }

    private fun print(text: String) {
        println("Native: $text")
        events.add(text)
    }

    /** Shows [view] on [activity], binds the next loaded ad into it, waits for its impression and clicks its button. */
    private fun show(name: String, loader: NativeAdLoader, view: NativeAdView, activity: Activity) {
        loader.loadAd()
        runUntil { loaded.isNotEmpty() }
        // removeAt(0) takes the ad out, so the next show waits for a fresh load instead of reusing
        // this one.
        val ad = loaded.removeAt(0)
        ad.impressionListener = NativeImpressionListener {
            print("$name: onImpression from ${it.sourceName} (unit ${it.unitId}, cpm ${it.costPerMille})")
        }
        // -1 is MATCH_PARENT for both sides; setContentView replaces the previous view.
        activity.setContentView(view, ViewGroup.LayoutParams(-1, -1))
        view.setNativeAd(ad)
        // Matched on the last event and the name prefix, so the previous view's impression cannot
        // end this wait.
        runUntil { events.last().startsWith("$name: onImpression") }
        println("Native: $name: headline '${view.headlineView?.text}', body '${view.bodyView?.text}', " +
                "call to action '${view.callToActionView?.text}'")
        view.callToActionView!!.performClick()
        runUntil { events.last() == "onNativeAdClicked" }
        ad.destroy()
    }

    @Test
    fun native() {
        ConfigServer(exampleFolder).use { server ->
            val manager = buildExampleManager("com.example.native", server)
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val loader = NativeAdLoader(activity, "com.example.native", callback)

            val ownView = NativeAdView(activity)
            val column = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            ownView.iconView = ImageView(activity).also { column.addView(it, 48, 48) }
            ownView.headlineView = TextView(activity).also { column.addView(it) }
            ownView.bodyView = TextView(activity).also { column.addView(it) }
            ownView.mediaView = CASMediaView(activity).also { column.addView(it) }
            ownView.callToActionView = Button(activity).also { column.addView(it) }
            ownView.addView(column)
            show("Own view", loader, ownView, activity)

            val template = NativeAdView(activity)
            // Unlike ownView, no asset views are set; the view gets only a template size of 360 by
            // 120.
            template.setAdTemplateSize(AdSize.create(360, 120))
            show("MEDIUM template", loader, template, activity)

            // An interstitial whose unit is native content, shown in the SDK's dialog over the activity.
            val screenEvents = ArrayList<String>()
            val interstitial = manager.interstitial!!
            interstitial.setScreenListener(printingListener("Native interstitial", screenEvents))
            interstitial.loadAd(activity, 0)
            runUntil { screenEvents.any { it.startsWith("onAdReady") } }
            interstitial.tryToShow(activity, false)
            runUntil { screenEvents.any { it.startsWith("onAdShown") } }
            val dialog = ShadowDialog.getLatestDialog()
            // Dialog content, then its first child, then the ad's layout: header first, the
            // NativeAdView's holder second. The casts throw if that layout differs.
            val content = (dialog.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
            val header = content.getChildAt(0) as ViewGroup
            // The close button is the header's last child.
            val close = header.getChildAt(header.childCount - 1)
            val dialogAd = (content.getChildAt(1) as ViewGroup).getChildAt(0) as NativeAdView
            println("Native interstitial: the dialog shows the headline '${dialogAd.headlineView?.text}', " +
                    "its close button enabled: ${close.isEnabled}")
            // Moves the looper clock 3 s ahead in one step so the close button's delay passes;
            // runUntil only idles in 10 ms steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
            println("Native interstitial: after 3 s the close button is enabled: ${close.isEnabled}; pressing it")
            // The click goes to the header view rather than to close itself; the wait below
            // expects onAdClosed from it.
            header.performClick()
            runUntil { "onAdClosed" in screenEvents }

            // A configuration whose Bigo native unit has an empty slot id.
            buildExampleManager("com.example.native.empty", server)
            NativeAdLoader(activity, "com.example.native.empty", callback).loadAd()
            // Ends only when the failure is the latest event; a successful load leaves the wait to
            // run the full 10 s.
            runUntil { events.last().startsWith("onNativeAdFailedToLoad") }
        }
    }
}
