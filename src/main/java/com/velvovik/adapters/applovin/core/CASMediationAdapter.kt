/*
 * Sends each of MAX's ad formats through one private load step. If the unit's floor cannot be
 * parsed, that step fails with an invalid-configuration error; otherwise it builds the format's
 * translator, stores it as the single current one and hands it to the bridge. Show calls for the
 * full-screen formats go to whichever translator was stored last. onDestroy releases that
 * translator and clears it, so any show after destroy does nothing.
 */
package com.velvovik.adapters.applovin.core

import android.app.Activity
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdViewAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxAppOpenAdapter
import com.applovin.mediation.adapter.MaxInterstitialAdapter
import com.applovin.mediation.adapter.MaxNativeAdAdapter
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters

/**
 * The class that MAX creates by name to load this SDK's ads as a custom network. A load takes the
 * bridge of its MAX unit from the registry and the floor from the unit's placement id, and attaches
 * the format's translator, which reports to MAX's listener; show and destroy go to that translator.
 */
class CASMediationAdapter : MaxInterstitialAdapter, MaxRewardedAdapter, MaxAppOpenAdapter, MaxAdViewAdapter,
    MaxNativeAdAdapter {
    /**
     * Replaced by each load that passes the floor check; it stays null until a load gets that far.
     */
    private var translator: BaseAdapter? = null

    /** Loads through [translator], made for the unit's floor; without a valid floor the load fails. */
    private fun load(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        fail: (MaxAdapterError) -> Unit,
        translator: (Double) -> BaseAdapter
    ) {
        val bridge = CoreAdapterRegistry.getOrCreateAdapter(parameters)
        // A null floor returns early through the format's own failure callback, so no translator
        // is built and the one already stored is kept.
        val floor = bridge.parseFloor(parameters) ?: return fail(MaxAdapterError.INVALID_CONFIGURATION)
        val created = translator(floor)
        // The translator is stored before the bridge gets it, so a show or destroy that arrives
        // during the load already reaches it.
        this.translator = created
        bridge.attachTranslator(activity, created, parameters)
    }

    override fun loadInterstitialAd(
        parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxInterstitialAdapterListener
    ) = load(parameters, activity, listener::onInterstitialAdLoadFailed) {
        // The MAX listener is set before the bridge attaches the translator, so load results have
        // somewhere to go from the start.
        InterstitialTranslator(it).apply { setListener(listener) }
    }

    /**
     * Show ignores its parameters and listener, because the translator already holds the listener
     * it was given at load.
     */
    override fun showInterstitialAd(
        parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxInterstitialAdapterListener
    ) = show(activity)

    override fun loadRewardedAd(
        parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxRewardedAdapterListener
    ) = load(parameters, activity, listener::onRewardedAdLoadFailed) {
        RewardedAdapter(it).apply { setListener(listener) }
    }

    override fun showRewardedAd(
        parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxRewardedAdapterListener
    ) = show(activity)

    override fun loadAppOpenAd(
        parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxAppOpenAdapterListener
    ) = load(parameters, activity, listener::onAppOpenAdLoadFailed) {
        AppOpenAdapter(it).apply { setListener(listener) }
    }

    override fun showAppOpenAd(
        parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxAppOpenAdapterListener
    ) = show(activity)

    override fun loadAdViewAd(
        parameters: MaxAdapterResponseParameters, format: MaxAdFormat, activity: Activity, listener: MaxAdViewAdapterListener
    ) = load(parameters, activity, listener::onAdViewAdLoadFailed) {
        // View formats also pass MAX's format, mapped by the registry together with the
        // parameters, to the banner translator.
        BannerAdapter(CoreAdapterRegistry.getAdFormat(format, parameters), it).apply { setListener(listener) }
    }

    override fun loadNativeAd(
        parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxNativeAdAdapterListener
    ) = load(parameters, activity, listener::onNativeAdLoadFailed) {
        NativeAdAdapter(it).apply { setAdListener(listener) }
    }

    /**
     * Does nothing when no load has stored a translator, or after onDestroy.
     */
    private fun show(activity: Activity) {
        translator?.show(activity)
    }

    override fun onDestroy() {
        // The field is cleared after release, so later shows are ignored until another load stores
        // a translator.
        translator?.release()
        translator = null
    }
}
