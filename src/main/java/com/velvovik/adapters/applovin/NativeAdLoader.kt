/*
 * Loads MAX native ads through MaxNativeAdLoaderImpl and turns its callbacks into mediation
 * callbacks. The loader is built with this object as both revenue and native listener, and with
 * extra parameters from targeting and the request. execute stores the callback and sets
 * per-request local parameters, and load starts the load. The pending request is used once: the
 * first result or failure clears it. Loaded wrappers are kept as weak references so that revenue,
 * click and expiry events can be routed back to the matching AppLovinNativeAd.
 */
package com.velvovik.adapters.applovin

import android.util.Log
import com.applovin.impl.mediation.ads.MaxNativeAdLoaderImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.core.CoreAdapterRegistry
import com.velvovik.adapters.applovin.core.MaxNativeAdWrapper
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.LoaderWork
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationNativeCallback
import com.velvovik.mediation.log
import ads.AdError2 as AdError
import cas.SdkVersions
import java.lang.ref.WeakReference

internal class NativeAdLoader(
    request: MediationNativeCallback
) : MaxNativeAdListener(),
    MaxAdRevenueListener,
    LoaderWork, MediationAdLoader {

    private val unitId = request.unitId
    /**
     * Pending callback; it stays non-null only until the first load result or failure uses it.
     */
    private var request: MediationNativeCallback? = request
    /**
     * Weak, so a wrapper no longer held elsewhere can be collected; findWrapper prunes the stale
     * entries.
     */
    private val loadedAds = ArrayList<WeakReference<AppLovinNativeAd>>()
    /**
     * Guards every access to loadedAds.
     */
    private val lock = Any()

    private val nativeLoader: MaxNativeAdLoaderImpl = AppLovinSdk.getInstance(request.context).let {
        MaxNativeAdLoaderImpl(unitId, it.getCoreSdk())
    }.apply {
        setRevenueListener(this@NativeAdLoader)
        setNativeAdListener(this@NativeAdLoader)

        SdkVersions.targeting.getContentUrl()?.let {
            setExtraParameter("content_url", it)
        }
        setExtraParameter("disable_auto_retries", "true")
        // Keys in the true list are set to "true" and keys in the false list to "false"; a key in
        // both lists ends up "false", because the false list is applied second.
        request.parseTrueExtraKeys()?.let {
            for (key in it) {
                setExtraParameter(key, "true")
            }
        }
        request.parseFalseExtraKeys()?.let {
            for (key in it) {
                setExtraParameter(key, "false")
            }
        }
    }

    override fun load(request: MediationAdRequest) {
        // The argument is not read; only settings already applied through the constructor and
        // execute take effect.
        nativeLoader.loadAd(null)
    }

    override fun execute(request: MediationAdRequest) {
        val callback = request.asNativeRequest()
        // Replaces the pending callback, so the next load result goes to this request.
        this.request = callback
        request.placement?.let {
            nativeLoader.setPlacement(it)
        }
        nativeLoader.setLocalExtraParameter(
            "admob_ad_choices_placement",
            callback.orientation
        )
        nativeLoader.setLocalExtraParameter(
            "cas_mute",
            callback.isMuted
        )
    }


    fun getUnitId() = unitId

    fun getNativeLoader() = nativeLoader

    // Also drops entries whose wrapper was collected or already destroyed
    private fun findWrapper(ad: MaxAd): AppLovinNativeAd? {
        // The removeAll lambda hands out the match through result while also deciding which
        // entries to drop.
        var result: AppLovinNativeAd? = null
        synchronized(lock) {
            // Example: entries A (adInfo is ad), B (collected) and C (destroyed, adInfo null)
            // leave only A, which is also returned; a match always stays because its adInfo is
            // non-null.
            loadedAds.removeAll {
                (it.get()?.let { item ->
                    if (item.adInfo === ad) {
                        result = item
                    }
                    item.adInfo
                }) == null
            }
        }
        return result
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        // A paid revenue event doubles as the impression: ad details are filled into the wrapper
        // first, then onAdImpression fires.
        findWrapper(ad)?.let { wrapper ->
            val nativeAd = ad.nativeAd as? MaxNativeAdWrapper
            with(CoreAdapterRegistry) {
                wrapper.fillAdInformation(
                ad,
                nativeAd?.casNative,
                null
            ) }
            wrapper.listener?.onAdImpression(wrapper)
        }
    }

    override fun onNativeAdClicked(ad: MaxAd) {
        findWrapper(ad)?.let { wrapper -> wrapper.listener?.onAdClicked(wrapper) }
    }

    override fun onNativeAdExpired(ad: MaxAd) {
        findWrapper(ad)?.let { wrapper -> wrapper.listener?.onAdExpired(wrapper) }
    }

    override fun onNativeAdLoadFailed(id: String, error: MaxError) {
        // The callback is cleared before onError, so only the first failure is reported and a
        // later one is ignored.
        request?.let {
            request = null
            it.onError(error.mapToCasError())
            // Waterfall details, when MAX gives them, go to the same callback after the error.
            error.waterfall?.let { waterfall ->
                waterfall.handleWaterfallInfo(it)
            }
        }
    }

    override fun onNativeAdLoaded(view: MaxNativeAdView?, ad: MaxAd) {
        val target = request
        // The request was already answered, so the ad has no owner and is released at once.
        if (target == null) {
            nativeLoader.destroy(ad)
            return
        }
        request = null
        // A template view is only logged; the asset-based wrapper is still built.
        if (view != null) {
            target.log("Loaded template ad", Log.WARN)
        }
        val nativeAd = ad.nativeAd

        // A load without assets is reported as a failure and the ad is released.
        if (nativeAd == null) {
            CoreAdapterRegistry.handleAdFailure(
                ad,
                AdError(0, "Loaded but Ad assets is nil"),
                target
            )
            nativeLoader.destroy(ad)
            return
        }
        val wrapper = AppLovinNativeAd(nativeAd, ad, this)
        CoreAdapterRegistry.handleWinningAd(wrapper, ad, target)

        // Registered before onAdLoaded so the handed-out wrapper can receive revenue, click and
        // expiry events.
        synchronized(lock) {
            loadedAds.add(WeakReference(wrapper))
        }

        target.onAdLoaded(wrapper)
    }

}
