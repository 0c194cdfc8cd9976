/*
 * Shared adapter helpers: one maps SDK errors to AdError2 values, and one builds the ext string
 * that every loader passes to the SDK loader builder.
 */
package com.velvovik.adapters.bigo

import ads.AdError2
import cas.SdkVersions
import com.velvovik.mediation.core.MediationAdRequest
import org.json.JSONStringer
import sg.bigo.ads.api.AdError

fun AdError.toCASError(): AdError2 {
    // Codes that are not listed keep the SDK message with the code appended, so code 9999 with
    // message "fail" becomes "fail (Bigo code 9999)".
    return when (code) {
        1003, 1011, 1025 -> AdError2.NO_FILL
        1004 -> AdError2.INTERNAL_ERROR
        1017 -> AdError2.TIMEOUT
        2000 -> AdError2.NETWORK_ERROR
        1001, 1002, 1007, 1013, 1014, 1015, 1016, 1018, 1019, 1100 -> {
            // Missing GDPR consent gets its own error code
            if (message.contains("Missing GDPR consent")) {
                AdError2(2, message)
            } else {
                AdError2(10, message)
            }
        }
        else -> AdError2(0, "$message (Bigo code $code)")
    }
}

/**
 * Process-wide cache of the default ext JSON, built on first use and then reused for every
 * request.
 */
private var cachedExt: String = ""

fun MediationAdRequest.buildMediationExt(): String {
    val mediationExt = getParameter("mediation_ext")
    // A mediation_ext parameter on the request takes precedence and is returned without reading or
    // filling the cache.
    if (mediationExt != null) return mediationExt.toString()
    if (cachedExt.isEmpty()) {
        cachedExt = JSONStringer().apply {
            `object`()
            key("mediationName").value("cas")
            key("mediationVersion").value(SdkVersions.getSdkVersion())
            key("adapterVersion").value("5.10.0.0")
            endObject()
        }.toString()
    }
    return cachedExt
}
