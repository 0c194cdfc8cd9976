/*
 * Keeps one core bridge per mediation unit id and routes IronSource adapter loads to it.
 * registerAdapter creates the bridge for requests whose loader name starts with "Core". loadAd
 * later finds it by the adUnitId inside the IronSource AdData. Once the mediation round ends,
 * resolveCoreAd or releaseAdapter removes the bridge. Either the core ad is taken as the winner,
 * or the bridge is told it lost to another network's price.
 */
package com.velvovik.adapters.ironsource.core

import android.util.Log

import com.velvovik.adapters.ironsource.applyAdInfoDetails
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.api.MediationApi
import com.velvovik.mediation.core.MediationAdRequest as AdRequest
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.base.MainThread
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.unity3d.mediation.LevelPlayAdInfo

import java.util.concurrent.ConcurrentHashMap

internal object IronSourceAdapterRegistry {

    /**
     * Keyed by MediationAdRequest.unitId. An entry lives from registration until release or
     * resolution, and both of those remove it, so a bridge is resolved at most once.
     */
    private val adapters = ConcurrentHashMap<String, IronSourceCoreBridge>()

    fun getInstanceName(data: AdData): String? = data.getString("instanceName")

    /**
     * When adUnitData is null, the safe call yields null and toString turns it into the text
     * "null", so the lookup misses and the load fails as no fill.
     */
    fun getAdUnitId(data: AdData) = data.adUnitData?.get("adUnitId").toString()

    /**
     * A missing network name is treated as a core ad, so resolveCoreAd takes the core branch for
     * it.
     */
    fun isCasNetwork(adNetwork: String?) = adNetwork == null || adNetwork.lowercase() == "cas.ai"

    fun registerAdapter(request: AdRequest) {
        // Registering the same unit id again replaces the earlier bridge without reporting a loss
        // for it.
        if (request.loaderName.startsWith("Core")) {
            if (MediationApi.isDebugMode()) Log.d("CAS.AI_C", "(D) Created adapter ${request.unitId}")
            val adSize = if (request.format.isAdView()) request.asBannerRequest().getAdSize() else null
            val bridge = IronSourceCoreBridge(request.format, adSize)
            adapters[request.unitId] = bridge
        }
    }

    fun loadAd(data: AdData, holder: TranslatorHolder, listener: AdapterAdListener) {
        // Both the lookup and the load run inside the posted block, so the listener is never
        // answered from this call itself.
        MainThread.post {
            loadWithAdapter(data, holder, listener)
        }
    }

    private fun loadWithAdapter(data: AdData, holder: TranslatorHolder, listener: AdapterAdListener) {
        val adapter = adapters[getAdUnitId(data)]
        if (adapter != null) {
            adapter.load(data, holder, listener)
        } else {
            if (MediationApi.isDebugMode()) {
                val floor = getInstanceName(data)
                Log.v("CAS.AI_C", "(D) ${data.adUnitData["adUnit"]} load floor $floor but adapter not found")
            }
            // With no bridge for the unit, the load is answered as no fill with code 0.
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 0, "Invalid state")
        }
    }

    fun releaseAdapter(adUnitId: String) {
        // Price 0.0 and source 33 are the same source id the bridge stamps on its own request in
        // load.
        adapters.remove(adUnitId)?.reportLoss(0.0, 33)
    }

    fun resolveCoreAd(ad: MediationAd, request: AdRequest, info: LevelPlayAdInfo): CoreAd? {
        // The bridge is removed before branching, so a later releaseAdapter for this unit finds
        // nothing to report.
        val bridge = adapters.remove(request.unitId)
        val sourceTag = info.adNetwork
        if (isCasNetwork(sourceTag)) {
            val coreAd = bridge?.getCoreAd()
            if (coreAd != null) {
                ad.setInformation(coreAd)
                if (MediationApi.isDebugMode()) {
                    if (AdLog.isLoggable(request, 2))
                        AdLog.log(request, ad.sourceName + ": (D) Applied Core Ad", 2)
                    val floor = info.instanceName.toDoubleOrNull()
                    // The tolerance matches the bridge's own floor check: with floor 1.50, a price
                    // of 1.496 passes and 1.49 is logged.
                    if (floor != null && ad.costPerMille < floor - 0.005) {
                        AdLog.log(request, "(D) Invalid Mediation logic. Ad loaded price ${ad.costPerMille} bellow the floor $floor", 6)
                    }
                }
                return coreAd
            }
            AdLog.log(request, "Invalid state. Loaded Core ad without Core adapter", 6)
        }
        // If another network won, reportLoss clears the bridge's coreAd unless it was already
        // handed to a waiting loader. The return is therefore non-null only when the core ad was
        // applied.
        ad.applyAdInfoDetails(info, sourceTag, request.loaderName)
        bridge?.reportLoss(ad.costPerMille, ad.sourceId)
        return bridge?.getCoreAd()
    }
}
