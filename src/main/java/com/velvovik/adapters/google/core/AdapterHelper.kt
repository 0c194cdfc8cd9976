/*
 * Tracks ad loads routed through the bridge adapter and fills in a loaded ad's metadata from the
 * SDK response. createPendingLoad registers a listener under a fresh request code and puts that
 * code in CASBridge's network extras, and the bridge reads it back through findPendingLoad. When
 * the response arrives, applyLoadResult detaches the listener and removes its entry. It then
 * copies price and extras from the consumed ad, or derives a floor price and placement from the
 * response.
 */
package com.velvovik.adapters.google.core

import android.os.Bundle
import android.util.Log
import ads.AdNetworks
import com.velvovik.adapters.google.wrapper.AdWrapper
import com.velvovik.mediation.api.MediationApi
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.MediationNativeCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONStringer

object AdapterHelper {

    /**
     * Incremented before use, so the first code is 1 and no code equals the -1 default used when
     * the extra is missing.
     */
    private val requestCounter = AtomicInteger()
    private val pendingLoads = ConcurrentHashMap<Int, AdapterListener>()
    private val internalError = AdError(0, "Internal", "com.velvovik")
    private var impressionDelayMillis = 1000

    /**
     * Maps the loaded adapter's class to a source code: 0 when no adapter class is reported, 33
     * for this bridge, a table lookup otherwise, and 32 if anything throws.
     */
    private fun resolveSourceCode(info: ResponseInfo): Int {
        return try {
            val className = info.mediationAdapterClassName ?: return 0
            // Ad delivered through this bridge adapter
            if (className == CASBridge::class.java.name) return 33
            getCodeForClassName(className).also {
                // 32 is returned for an adapter name without a known network code
                if (it == 32) {
                    Log.e("", "Loaded ad with no match name: $className")
                }
            }
        } catch (e: Throwable) {
            32
        }
    }

    fun removePendingLoad(requestCode: Int): AdapterListener? {
        return pendingLoads.remove(requestCode)
    }

    /**
     * Must run before the ad request is built so the code reaches CASBridge; a size is captured
     * only for ad-view formats.
     */
    fun createPendingLoad(request: MediationAdRequest, builder: AdRequest.Builder): AdapterListener {
        val size = if (request.format.isAdView()) request.asBannerRequest().getAdSize() else null
        val requestCode = requestCounter.incrementAndGet()
        val listener = AdapterListener(requestCode, request.format, size)
        pendingLoads[requestCode] = listener
        val extras = Bundle()
        extras.putInt("cas_core_code", requestCode)
        builder.addNetworkExtrasBundle(CASBridge::class.java, extras)
        return listener
    }

    fun findPendingLoad(config: MediationAdConfiguration): AdapterListener? {
        // An absent extra gives -1, which matches no registered code, so the result is null.
        val requestCode = config.mediationExtras.getInt("cas_core_code", -1)
        return pendingLoads[requestCode]
    }

    fun applyLoadResult(
        ad: MediationAd,
        loader: AdapterListenerHolder,
        info: ResponseInfo,
        request: MediationAdRequest
    ): AdWrapper? { with(ad) {
        val listener = loader.adapterListener
        // No listener means the load did not go through the bridge or was already handled, so only
        // request fields are set. Example: unit id "/123/x" gives source 30, and no bid response
        // gives precision 2.
        if (listener == null) {
            creativeId = info.responseId
            sourceId = if (request.unitId.startsWith('/')) {
                30
            } else {
                0
            }
            unitId = request.unitId
            revenuePrecision = if (request.bidResponse == null) 2 else 1
            return null
        }
        onLoadStart(info, request)
        // Cleared before consuming, so a repeated call for the same holder takes the branch above
        // instead of consuming twice.
        loader.adapterListener = null
        val adapterCode = resolveSourceCode(info)
        sourceId = adapterCode
        removePendingLoad(listener.getId())
        val wrapper = listener.consumeAd(adapterCode)
        if (wrapper != null) {
            extras = wrapper.getAd().extras
            costPerMille = wrapper.getAd().costPerMille
            if (MediationApi.isDebugMode()) {
                // This debug check reads a floor from the "label" credential with half a cent of
                // slack. Label "1.50" and price 1.49 logs, since 1.49 < 1.495.
                val loadLabel = info.loadedAdapterResponseInfo?.credentials?.getString("label")
                val price = loadLabel?.toDoubleOrNull()
                if (price != null && costPerMille < price - 0.005) {
                    Log.e(
                        "",
                        "(D) Invalid Mediation logic. Ad loaded price $costPerMille bellow the floor $price"
                    )
                }
            }
            return wrapper
        }

        // No ad was consumed, so the price falls back to the listener's adjusted floor.
        costPerMille = listener.getAdjustedFloor()
        revenuePrecision = 3
        // Code 0 means no adapter class was reported, so identifiers come from the request and
        // response, not adapter credentials.
        val metadataLimited = adapterCode == 0
        if (metadataLimited) {
            unitId = request.unitId
            creativeId = info.responseId
        } else {
            unitId = getPlacementId(info, adapterCode)
        }
        // Extras already on the ad are kept. New ones name the loader only for code 0 and "Lost"
        // otherwise.
        if (extras == null) {
            extras = MediationApi.createExtras(
                adapterCode,
                if (metadataLimited) request.loaderName else "Lost",
                ""
            )
        }
        return null
    } }

    /**
     * Each network code reads its own credential key, and code 9 tries a second key. Missing
     * credentials, an unmatched code or a missing key yield the string "null".
     */
    private fun getPlacementId(info: ResponseInfo, adapterCode: Int): String {
        return info.loadedAdapterResponseInfo?.credentials?.let {
            when (adapterCode) {
                1 -> it.getString("placementID")
                14 -> it.getString("instanceId")
                3 -> it.getString("adLocation")
                4 -> it.getString("zoneId")
                5 -> it.getString("zone_id")
                23 -> it.getString("ad_unit_id")
                24 -> it.getString("placementid")
                9 -> it.getString("placement_id") ?: it.getString("pubid")
                10 -> it.getString("placementid")
                11 -> it.getString("spotId")
                else -> null
            }
        } ?: "null"
    }

    private fun onLoadStart(info: ResponseInfo, request: MediationAdRequest) {
    }

    fun getInternalError(): AdError {
        return internalError
    }

    /**
     * Suffix order matters: "com.x.FooMediationAdapter" becomes "FooMediationAdapter", then
     * "FooMediation", then "Foo".
     */
    fun getAdapterShortName(className: String) =
        className.substringAfterLast('.')
            .removeSuffix("Adapter").removeSuffix("Mediation")

    fun setImpressionDelay(millis: Int) {
        impressionDelayMillis = millis
    }

    fun getImpressionDelay(): Int {
        return impressionDelayMillis
    }

    fun getCodeForClassName(className: String): Int {
        val name = getAdapterShortName(className)
        // "Fyber" maps to 11 directly instead of going through the table.
        return if (name == "Fyber") 11
        else AdNetworks.codeOf(name)
    }

    fun toJson(bundle: Bundle): String {
        return JSONStringer().`object`().run {
            for (key in bundle.keySet()) {
                key(key).value(bundle[key])
            }
            endObject()
        }.toString()
    }

    fun applyNativeOptions(request: MediationNativeCallback, config: MediationNativeAdConfiguration) {
        val nativeOptions = config.nativeAdOptions
        // Mute changes only when video options exist; otherwise it is left as it was.
        request.orientation = nativeOptions.adChoicesPlacement
        val video = nativeOptions.videoOptions
        if (video != null) {
            request.isMuted = video.startMuted
        }
    }
}
