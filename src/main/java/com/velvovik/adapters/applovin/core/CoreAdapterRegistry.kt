/*
 * Keeps one CoreAdapterBridge per MAX ad unit id, plus settings the adapters share: the AppLovin
 * SDK, dark mode, a ready flag and the default reward. getOrCreateAdapter creates bridges on
 * demand. A bridge is removed when MAX reports a winning or failed ad, and at that point the
 * bridge decides whether its core ad won. handleWinningAd and handleAdFailure then pass waterfall
 * details and the outcome to the mediation request. The object also maps MAX formats to core
 * formats, copies MAX ad data into mediation ads and turns local extra parameters into banner
 * sizes and native options.
 */
package com.velvovik.adapters.applovin.core

import android.content.Context
import android.util.Log
import com.applovin.impl.mediation.MaxRewardImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.getNetworkId
import com.velvovik.adapters.applovin.handleWaterfallInfo
import com.velvovik.adapters.applovin.WinningAdTracker
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.api.MediationApi
import com.velvovik.mediation.core.BridgeAdRequest
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import ads.AdError2
import ads.AdSize
import java.util.concurrent.ConcurrentHashMap

internal object CoreAdapterRegistry {

    /**
     * Keyed by MAX ad unit id. takeWinningAd consumes an entry, and keepAdForNextRequest may put
     * it back.
     */
    private val adapters = ConcurrentHashMap<String, CoreAdapterBridge>()

    private var sdk: AppLovinSdk? = null
    private var darkMode: String? = null
    private var ready = false

    val defaultReward: MaxReward = MaxRewardImpl.createDefault()

    fun getDarkMode() = darkMode
    fun setDarkMode(mode: String?) {
        darkMode = mode
    }

    fun getSdk() = sdk
    fun setSdk(sdk: AppLovinSdk?) {
        this.sdk = sdk
    }

    fun setReady(value: Boolean) {
        ready = value
    }

    fun isReady() = ready

    fun getOrCreateAdapter(parameters: MaxAdapterResponseParameters): CoreAdapterBridge {
        val unitId = parameters.getAdUnitId()
        // On a ConcurrentHashMap, getOrPut may run the block more than once under contention, but
        // only one bridge is stored and returned for a unit id.
        return adapters.getOrPut(unitId) {
            if (MediationApi.isDebugMode()) {
                Log.i("CAS.AI_C", "(D) Core adapter create new for $unitId")
            }
            CoreAdapterBridge()
        }
    }

    private fun removeAdapter(unitId: String): CoreAdapterBridge? {
        return adapters.remove(unitId)
    }

    /**
     * Takes the ad loaded by the core adapter registered for the MAX ad unit of [ad].
     */
    private fun takeWinningAd(ad: MaxAd): CoreAd? {
        // Removing the entry means a registered bridge is asked about a winner only once; a later
        // call for the same unit finds nothing and returns null.
        val unitId = ad.getAdUnitId()!!
        val adapter = removeAdapter(unitId)
        if (adapter == null) {
            if (MediationApi.isDebugMode()) {
                Log.w("CAS.AI_C", "(D) Core adapter not found for $unitId")
            }
            return null
        }
        return adapter.notifyWinner(unitId, ad)
    }

    /**
     * Fills [mediationAd] with data of [winnerAd] and returns the core ad loaded for it, if any.
     */
    fun handleWinningAd(mediationAd: MediationAd, winnerAd: MaxAd, request: MediationAdRequest): CoreAd? {
        val coreAd = takeWinningAd(winnerAd)
        // The ad is filled before the tracker cleanup, from the core ad when there is one and from
        // MAX data when coreAd is null.
        mediationAd.fillAdInformation(winnerAd, coreAd, request)

        if (coreAd != null) {
            try {
                // Remove the winning ad from the MAX mediation tracker
                val trackedAd = WinningAdTracker.find(winnerAd)!!
                WinningAdTracker.remove(sdk!!, trackedAd)
                if (MediationApi.isDebugMode()) {
                    AdLog.log(request, "(D) Clear winning ad from mediation tracker for " + trackedAd.getAdUnitId(), Log.DEBUG)
                }
            } catch (e: Throwable) {
                AdLog.log(request, "Failed clear winning ad " + Log.getStackTraceString(e), Log.WARN)
            }
        }

        winnerAd.getWaterfall()?.let {
            it.handleWaterfallInfo(request)
        }

        return coreAd
    }

    fun getAdFormat(adFormat: MaxAdFormat, parameters: MaxAdapterParameters): AdFormat {
        // The is_native server flag overrides the MAX format, so a BANNER unit marked native
        // becomes NATIVE.
        if (adFormat == MaxAdFormat.NATIVE || parameters.getServerParameters().getBoolean("is_native")) {
            return AdFormat.NATIVE
        }
        return when (adFormat) {
            MaxAdFormat.MREC -> AdFormat.MEDIUM_RECTANGLE
            MaxAdFormat.BANNER, MaxAdFormat.LEADER -> AdFormat.BANNER
            // A rewarded interstitial is handled as a plain interstitial; any format not listed
            // throws.
            MaxAdFormat.INTERSTITIAL, MaxAdFormat.REWARDED_INTERSTITIAL -> AdFormat.INTERSTITIAL
            MaxAdFormat.REWARDED -> AdFormat.REWARDED
            MaxAdFormat.APP_OPEN -> AdFormat.APP_OPEN
            else -> throw IllegalArgumentException("Unsupported ad format: $adFormat")
        }
    }

    fun keepAdForNextRequest(unitId: String, adapter: CoreAdapterBridge, ad: CoreAd) {
        if (MediationApi.isDebugMode()) {
            Log.i("CAS.AI_C", "(D) Core adapter keep loaded ad for next request in MAX for $unitId")
        }

        // putIfAbsent keeps a bridge that is already registered, and in that case the carried ad
        // is destroyed without logging.
        if (adapters.putIfAbsent(unitId, adapter) != null) {
            // Another adapter is already registered for the ad unit
            try {
                ad.destroy()
            } catch (e: Throwable) {}
        }
    }

    /**
     * Destroys the core ad loaded for [pendingAd] and fails the [request].
     */
    fun handleAdFailure(pendingAd: MaxAd, error: AdError2, request: MediationAdRequest) {
        try {
            // Only an ad that notifyWinner returns as the winner is destroyed here; losses are
            // handled inside notifyWinner.
            takeWinningAd(pendingAd)?.destroy()
        } catch (e: Throwable) {
            AdLog.log(request, "Destroy ad failed " + Log.getStackTraceString(e), Log.WARN)
        }
        pendingAd.getWaterfall()?.let {
            it.handleWaterfallInfo(request)
        }
        request.onError(error)
    }

    /**
     * Store information about ad from [maxAd] or [coreAd] to the receiver.
     */
    fun MediationAd.fillAdInformation(
        maxAd: MaxAd,
        coreAd: CoreAd?,
        request: MediationAdRequest?
    ) {
        // With a core ad, its own data is used. The debug check compares its price to the floor
        // sent as network placement, with the same 0.005 slack the bridge uses.
        if (coreAd != null) {
            setInformation(coreAd)
            if (MediationApi.isDebugMode()) {
                val floor = maxAd.getNetworkPlacement().toDoubleOrNull()
                if (floor != null && getCostPerMille() < floor - 0.005) {
                    Log.e("CAS.AI_C", "(D) Invalid Mediation logic. Ad loaded price ${getCostPerMille()}" +
                            " bellow the floor $floor")
                }
            }
        } else {
            // Unknown precision strings map to 0 after a warning.
            val precision = when (maxAd.getRevenuePrecision()) {
                "exact" -> 1
                "publisher_defined" -> 2
                "estimated" -> 3
                else -> {
                    Log.w("CAS.AI_C", "Undefined revenue: " + maxAd.getRevenuePrecision())
                    0
                }
            }
            setRevenuePrecision(precision)

            val sourceId = maxAd.getNetworkId()
            // With no request, a changed source id stops the update here, after the precision has
            // already been set.
            if (request == null && sourceId != getSourceId()) {
                Log.e("CAS.AI_C", "(D) Invalid Mediation logic. Ad impression source changed to ${maxAd.getNetworkName()}")
                return
            }

            setSourceId(sourceId)
            // Revenue is scaled to per mille and negatives are clamped, so 0.0015 becomes 1.5 and
            // -1 becomes 0.
            setCostPerMille(maxAd.getRevenue() * 1000.0)
            if (getCostPerMille() < 0.0) setCostPerMille(0.0)
            setCreativeId(maxAd.getCreativeId())

            val unitID: String
            // For source id 5, the MAX ad unit id is the unit id and the extras carry the
            // request's unit id. Otherwise the network placement is the unit id and the extras are
            // tagged Lost. In both cases the extras are set only when none exist.
            if (getSourceId() != 5) {
                if (getExtras() == null) {
                    setExtras(MediationApi.createExtras(getSourceId(), "Lost", "max"))
                }
                unitID = maxAd.getNetworkPlacement()
            } else {
                if (request != null && getExtras() == null) {
                    setExtras(MediationApi.createExtras(getSourceId(), request.unitId, "max"))
                }
                unitID = maxAd.getAdUnitId()
            }
            setUnitId(unitID)
        }
    }

    /**
     * Values of any other type are ignored by the safe casts.
     */
    fun applyMediaParameters(request: BridgeAdRequest, parameters: MaxAdapterParameters) {
        (parameters.getLocalExtraParameters()?.get("admob_ad_choices_placement") as? Int)?.let {
            request.asNativeRequest().orientation = it
        }

        (parameters.getLocalExtraParameters()?.get("cas_mute") as? Boolean)?.let {
            request.asNativeRequest().isMuted = it
        }
    }

    /**
     * A positive adaptive width takes priority over the fixed size id. A positive max height then
     * selects an inline adaptive size; otherwise the height is worked out from the context.
     */
    fun applyBannerSize(request: BridgeAdRequest, parameters: MaxAdapterParameters, context: Context) {
        (parameters.getLocalExtraParameters()?.get("adaptive_banner_width") as? Int)?.let { width ->
            if (width > 0) {
                val maxHeight = parameters.getLocalExtraParameters()?.get("inline_adaptive_banner_max_height") as? Int
                if (maxHeight != null && maxHeight > 0) {
                    request.asNativeRequest().onAdSizeChanged(AdSize.adaptive(width, maxHeight))
                } else {
                    request.asNativeRequest().onAdSizeChanged(AdSize.adaptive(context, width))
                }
                return
            }
        }

        // A missing or non-Int size id falls back to 0, which gives BANNER; 1 gives leaderboard
        // and 2 gives medium rectangle.
        val formatID = parameters.getLocalExtraParameters()?.get("cas_banner_size_id") as? Int ?: 0
        request.asNativeRequest().onAdSizeChanged(when(formatID) {
            1 -> AdSize.LEADERBOARD
            2 -> AdSize.MEDIUM_RECTANGLE
            else -> AdSize.BANNER
        })
    }
}
