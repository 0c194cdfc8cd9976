/*
 * Mirrors the interstitial adapter for rewarded video. Loads go through the shared registry with
 * this object as the TranslatorHolder, and availability, showing and teardown all work through the
 * translator field.
 */
package com.ironsource.adapters.custom.cas

import android.app.Activity
import android.content.Context
import ads.AdError2 as AdError
import com.velvovik.adapters.ironsource.core.AdTranslator
import com.velvovik.adapters.ironsource.core.IronSourceAdapterRegistry
import com.velvovik.adapters.ironsource.core.TranslatorHolder
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.model.NetworkSettings

class CASCustomRewardedVideo(settings: NetworkSettings)
    : BaseRewardedVideo<CASCustomAdapter>(settings), TranslatorHolder {

    override var translator: AdTranslator? = null

    override fun loadAd(data: AdData, context: Context, listener: RewardedVideoAdListener) {
        IronSourceAdapterRegistry.loadAd(data, this, listener)
    }

    override fun isAdAvailable(data: AdData): Boolean {
        // Needs both a translator and a non-null loaded ad, so a translator with nothing loaded
        // counts as unavailable.
        return translator?.getLoadedAd() != null
    }

    override fun showAd(data: AdData, activity: Activity, listener: RewardedVideoAdListener) {
        val translator = translator
        if (translator != null) {
            translator.show(listener)
        } else {
            // Without a translator the show fails at once with code 1 and the not-ready message,
            // and the network is never called.
            listener.onAdShowFailed(1, AdError.NOT_READY.message)
        }
    }

    override fun destroyAd(data: AdData) {
        translator?.destroy()
        translator = null
    }
}
