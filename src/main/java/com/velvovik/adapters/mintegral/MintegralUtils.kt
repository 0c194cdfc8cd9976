/*
 * Provides shared Mintegral adapter helpers. One converts SDK error messages into mediation
 * errors. Another picks the placement id from request parameters. The last passes an optional
 * watermark to an SDK handler before a load.
 */
package com.velvovik.adapters.mintegral

import ads.AdError2 as AdError
import android.util.Log
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.core.MediationAdRequest as AdRequest
import com.mbridge.msdk.out.BaseExtraInterfaceForHandler
import org.json.JSONObject

fun String?.toAdError(): AdError {
    // A null message is treated as no fill.
    val msg = this ?: return AdError.NO_FILL
    return when (msg) {
        "EXCEPTION_APP_NOT_FOUND" -> AdError(10, "The appId not registered")
        "EXCEPTION_SIGN_ERROR" -> AdError(10, "AppID and appKey do not match correctly")
        "EXCEPTION_RETURN_EMPTY", "has no bid" -> AdError.NO_FILL
        "APP ALREADY INSTALLED" -> AdError(2, "App already installed")
        "init error",
        "EXCEPTION_IV_RECALLNET_INVALIDATE" -> AdError.NOT_INITIALIZED
        "EXCEPTION_UNIT_NOT_FOUND",
        "EXCEPTION_UNIT_NOT_FOUND_IN_APP",
        "unit not found app" -> AdError(10, "The unitID not found for the App")
        "EXCEPTION_FILTER_BY_PLACEMENTID_INCONSISTENT" -> AdError(10, "PlacementId is invalid")
        "EXCEPTION_UNIT_BIDDING_TYPE_ERROR" -> AdError(10, "AdUnit created with wrong Bidding type")
        "EXCEPTION_UNIT_ADTYPE_ERROR" -> AdError(10, "The ad type of the unitID is invalid")

        else -> {
            // Messages with no exact match are checked by substring, so "load no ad, reason x"
            // maps to NO_FILL. "Network error" matches as a case-sensitive substring, while
            // "network exception" must be the whole message, ignoring case. Anything else becomes
            // code 0 carrying the raw message.
            if (msg.contains("no ads available can show") ||
                msg.contains("no ads available") ||
                msg.contains("no server ads available") ||
                msg.contains("no ads source") ||
                msg.contains("load no ad")
            ) AdError.NO_FILL
            else if (msg.contains("Network error") || "network exception".equals(msg, ignoreCase = true)) AdError.NO_CONNECTION
            else AdError(0, msg)
        }
    }
}

fun AdRequest.getPlacementId(): String? {
    // The format-specific native placement wins over the plain one; with a format key "native",
    // "native_native_placement" is checked before "native_placement".
    return getParameter(format.key + "_native_placement")?.toString()
            ?: getParameter(format.key + "_placement")?.toString()
}

/**
 * Any failure is only logged as a warning and never propagates, so a bad watermark does not stop the
 * load.
 */
fun AdRequest.applyWatermark(handler: BaseExtraInterfaceForHandler) {
    try {
        // Nothing is set when the parameter is absent; otherwise the handler receives a JSON
        // object with the value under "watermark".
        getParameter("google_watermark")?.let {
            handler.setExtraInfo(JSONObject().put("watermark", it.toString()))
        }
    } catch (e: Throwable) {
        AdLog.log(this, "Failed to apply watermark ${Log.getStackTraceString(e)}", Log.WARN)
    }
}
