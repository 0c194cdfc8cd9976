/*
 * Connects MAX mediation types to this SDK's request and error types. It reads semicolon-separated
 * extra-key lists from a request's parameters, and it maps MaxError codes to AdError2 values and
 * AdError2 codes back to MaxAdapterError. It also finds the numeric network id of a loaded MaxAd
 * from its adapter class name. The functions keep no state of their own and can be called in any
 * order.
 */
package com.velvovik.adapters.applovin

import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.adapter.MaxAdapterError
import com.velvovik.mediation.api.MediationApi
import com.velvovik.mediation.core.MediationAdRequest
import ads.AdError2
import ads.AdNetworks

/**
 * The parameter key is the format key plus "_extra_keys_true". A missing parameter gives null, and
 * a value such as "a;b" gives ["a", "b"].
 */
fun MediationAdRequest.parseTrueExtraKeys(): List<String>? {
    return getParameter("${format.key}_extra_keys_true")?.toString()?.split(";")
}

/**
 * Works like parseTrueExtraKeys but reads the "_extra_keys_false" parameter.
 */
fun MediationAdRequest.parseFalseExtraKeys(): List<String>? {
    return getParameter("${format.key}_extra_keys_false")?.toString()?.split(";")
}

fun MaxAdWaterfallInfo.handleWaterfallInfo(request: MediationAdRequest) {
}

/**
 * Uses the mediated network's own message and falls back to MAX's message only when that one is
 * empty.
 */
private fun MaxError.mediatedOrMessage(): String =
    if (mediatedNetworkErrorMessage.isEmpty()) message else mediatedNetworkErrorMessage

/**
 * Some MAX codes map to shared AdError2 constants. The rest build an AdError2 from a raw code and
 * text, and code 0 is the catch-all.
 */
fun MaxError.mapToCasError(): AdError2 = when (code) {
    -1009, -1000 -> AdError2.NO_CONNECTION
    -5603 -> AdError2(10, "Ad Unit ID is invalid or disabled")
    -5602 -> AdError2(1, message)
    204 -> AdError2.NO_FILL
    -23 -> AdError2(12)
    -1 -> if ("Disabled ad format" in message) {
        AdError2(10, mediatedOrMessage())
    } else AdError2(0, mediatedOrMessage())
    -5001 -> if (message.contains("MAX")) {
        AdError2.NO_FILL
    } else AdError2(0, message)
    -1001 -> AdError2.TIMEOUT
    -5214 -> AdError2.REACHED_CAP
    -5213, -5205, -24 -> AdError2.NOT_READY
    else -> AdError2(0, mediatedOrMessage())
}

/**
 * Code 10 and any code without its own constant keep their code and message inside the
 * MaxAdapterError. For example, AdError2(12), made from MaxError -23, ends as INTERNAL_ERROR
 * carrying code 12.
 */
fun AdError2.toMaxAdapterError(): MaxAdapterError = when (code) {
    3 -> MaxAdapterError.NO_FILL
    9 -> MaxAdapterError.NO_CONNECTION
    1 -> MaxAdapterError.AD_EXPIRED
    8 -> MaxAdapterError.TIMEOUT
    10 -> MaxAdapterError(
        MaxAdapterError.INVALID_CONFIGURATION,
        code,
        message
    )
    else -> MaxAdapterError(MaxAdapterError.INTERNAL_ERROR, code, message)
}

/**
 * Takes the adapter class name from the AppLovin ad first, or else from the first waterfall
 * response marked AD_LOADED. If neither gives a name, it returns 5, the id also used for
 * "AppLovin". Example: "x.y.GoogleMediationAdapter" becomes "Google" and then 0.
 */
internal fun MaxAd.getNetworkId(): Int {
    val adapterClassName = (asAppLovinAd()?.getAdapterClassName() ?: waterfall?.networkResponses
        ?.firstOrNull { it.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED }
        ?.mediatedNetwork?.adapterClassName)
        ?: run {
            if (MediationApi.isDebugMode()) {
                Log.w("CAS.AI_C", "(D) Not found adapter for loaded ad: $networkName")
            }
            return 5
        }

    // Strip the package and the "MediationAdapter" suffix from the adapter class name
    val networkName = adapterClassName.substringAfterLast('.').removeSuffix("MediationAdapter")

    if (MediationApi.isDebugMode()) {
        Log.d("CAS.AI_C", "(D) Found network: $networkName")
    }

    // Maps the MAX adapter name to the CAS network id
    return when (networkName) {
        "Ogury", "OguryPresage" -> 20
        "Moloco" -> 76
        "Mintegral" -> 23
        "MDBigoAds", "BigoAds" -> 19
        "Smaato" -> 18
        "YsoNetwork", "ALYsoNetwork" -> 25
        "Yandex" -> 15
        "HyprMX" -> 16
        "PubMatic" -> 33
        "Verve" -> 29
        "ByteDance", "Pangle" -> 24
        "GoogleAdManager" -> 30
        "Google" -> 0

        "Inneractive" -> 11
        "InMobi" -> 10
        "MyTarget" -> 12
        "IronSource" -> 14
        "AppLovin" -> 5
        "StartApp" -> 7
        "Facebook" -> 9
        "Vungle" -> 1
        "Chartboost" -> 3
        "UnityAds" -> 4
        else -> {
            // Names not listed are resolved by AdNetworks.codeOf. A result of 32 is logged as a
            // custom network even outside debug mode.
            val networkId = AdNetworks.codeOf(networkName)
            if (networkId == 32) Log.w("CAS.AI_C", "Loaded custom network: $networkName")
            return networkId
        }
    }
}
