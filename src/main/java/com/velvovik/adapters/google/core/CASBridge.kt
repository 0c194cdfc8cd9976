/*
 * Acts as a mediation adapter for the Google Mobile Ads SDK that loads nothing itself. Every
 * format's load method forwards to startLoad, which finds the listener that
 * AdapterHelper.createPendingLoad registered and passes it the configuration and callback. The
 * link between them is the request code stored in this class's network extras. A load proceeds
 * only if createPendingLoad ran for the same request and the entry has not yet been removed.
 * Initialization reports success at once.
 */
package com.velvovik.adapters.google.core

import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAd
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.NativeAdMapper
import cas.SdkVersions

class CASBridge : Adapter() {

    private fun startLoad(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<*, *>
    ) {
        // A missing or unknown request code reaches the else branch and fails the load with error
        // code 10.
        val listener = AdapterHelper.findPendingLoad(configuration)
        if (listener != null) {
            listener.loadAd(configuration, callback)
        } else {
            callback.onFailure(AdError(10, "Invalid load state", "com.velvovik"))
        }
    }

    override fun getSDKVersionInfo(): VersionInfo {
        // Drops everything from the first '-' and needs at least three dot-separated parts;
        // otherwise it reports 0.0.0.
        val items = SdkVersions.getSdkVersion().substringBefore('-').split('.')
        if (items.size >= 3) {
            return VersionInfo(items[0].toInt(), items[1].toInt(), items[2].toInt())
        }
        return VersionInfo(0, 0, 0)
    }

    override fun getVersionInfo(): VersionInfo {
        val items = "25.4.0.2".substringBefore('-').split('.')
        if (items.size >= 4) {
            return VersionInfo(
                items[0].toInt(),
                items[1].toInt(),
                items[2].toInt() * 100 + items[3].toInt()
            )
        }
        return VersionInfo(0, 0, 0)
    }

    override fun initialize(
        context: Context,
        callback: InitializationCompleteCallback,
        configurations: MutableList<MediationConfiguration>
    ) {
        // Reports success without reading the context or configurations.
        callback.onInitializationSucceeded()
    }

    /**
     * As in the other load overrides, the format only fixes the callback types, and all formats
     * share startLoad.
     */
    override fun loadBannerAd(
        config: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        startLoad(config, callback)
    }

    override fun loadInterstitialAd(
        config: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        startLoad(config, callback)
    }

    override fun loadRewardedAd(
        config: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        startLoad(config, callback)
    }

    override fun loadNativeAdMapper(
        config: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback>
    ) {
        startLoad(config, callback)
    }

    override fun loadAppOpenAd(
        config: MediationAppOpenAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback>
    ) {
        startLoad(config, callback)
    }
}
