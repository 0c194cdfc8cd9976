/*
 * Adapts interstitial ads to the mediation callbacks by sending loads to a shared registry and
 * everything else to the translator field. Availability and showing both read that field, and
 * destroyAd clears it, so after destroy the ad is reported unavailable and any show attempt fails.
 */
package com.ironsource.adapters.custom.cas

import android.app.Activity
import android.content.Context
import ads.AdError2 as AdError
import com.velvovik.adapters.ironsource.core.AdTranslator
import com.velvovik.adapters.ironsource.core.IronSourceAdapterRegistry
import com.velvovik.adapters.ironsource.core.TranslatorHolder
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.model.NetworkSettings

class CASCustomInterstitial(settings: NetworkSettings) : BaseInterstitial<CASCustomAdapter>(settings),
    TranslatorHolder {

    override var translator: AdTranslator? = null

    override fun loadAd(data: AdData, context: Context, listener: InterstitialAdListener) {
        IronSourceAdapterRegistry.loadAd(data, this, listener)
    }

    override fun isAdAvailable(data: AdData): Boolean {
        // True only when a translator exists and it also reports a loaded ad.
        return translator?.getLoadedAd() != null
    }

    override fun showAd(data: AdData, activity: Activity, listener: InterstitialAdListener) {
        // The property is copied into a local so Kotlin can smart-cast the mutable field to
        // non-null for the call.
        val translator = translator
        if (translator != null) {
            translator.show(listener)
        } else {
            listener.onAdShowFailed(1, AdError.NOT_READY.message)
        }
    }

    override fun destroyAd(data: AdData) {
        translator?.destroy()
        translator = null
    }
}
