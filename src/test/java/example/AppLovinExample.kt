package example

import android.app.Activity
import android.os.Bundle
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.ConfigServer

/**
 * The AppLovin network: a manager whose configuration has a "Core" unit (the MAX ad units of the
 * AppLovin stand-in) and direct AppLovin zones; its interstitial, rewarded and app-open ads load
 * through MAX and show. Then MAX's part of the bridge: MAX creates the bridge's class by name and
 * loads an interstitial and a rewarded ad from this SDK's own waterfall (the direct zones), shows them
 * and prints what the bridge tells MAX's listener.
 */
@RunWith(RobolectricTestRunner::class)
class AppLovinExample {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        ConfigServer(exampleFolder).use { server ->
            val manager = buildExampleManager("com.example.applovin", server)
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            showOnce("AppLovin interstitial", manager.interstitial!!, activity)
            showOnce("AppLovin rewarded", manager.rewarded!!, activity)
            showOnce("AppLovin app open", AppOpenAd(context, "com.example.applovin"), activity)

            maxLoadsAndShows(activity, "max-bridge-inter", "1.0", MaxInterstitialAdapter::class.java)
            maxLoadsAndShows(activity, "max-bridge-rewar", "1.0", MaxRewardedAdapter::class.java)
        }
    }

    /** What MAX does with a custom network's unit: creates the adapter by name, loads, shows, destroys. */
    private fun maxLoadsAndShows(activity: Activity, unitId: String, floor: String, format: Class<out MaxAdapter>) {
        val events = ArrayList<String>()
        val name = "MAX ${format.simpleName.removePrefix("Max").removeSuffix("Adapter")} (unit $unitId, floor $floor)"
        fun print(text: String) {
            println("$name: $text")
            events.add(text)
        }
        val adapter = Class.forName("com.velvovik.adapters.applovin.core.CASMediationAdapter")
            .getDeclaredConstructor().newInstance() as MaxAdapter
        val parameters = MaxAdapterParametersImpl(unitId, floor, Bundle(), Bundle(), emptyMap())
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
        runUntil { events.any { it.endsWith("Hidden") || "Failed" in it } }
        adapter.onDestroy()
    }
}
