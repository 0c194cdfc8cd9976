/*
 * Shared helpers for the Yango adapters. They turn mediation requests into Yandex banner sizes and
 * ad requests with user targeting, pull a creative id from ad info, report impression revenue, map
 * load errors, and reject landscape loads. preferredTheme is file-level state: setPreferredTheme
 * writes it and every later toAdRequest call reads it, so one theme applies to all requests built
 * after it is set.
 */
package com.velvovik.adapters.yango

import ads.AdError2
import android.content.res.Configuration
import android.util.Log
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.LoadListener
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.common.AdInfo
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.AdTargeting
import com.yandex.mobile.ads.common.AdTheme
import com.yandex.mobile.ads.common.ImpressionData
import org.json.JSONObject
import cas.SdkVersions

private var preferredTheme: AdTheme? = null

internal fun MediationBannerAdRequest.toBannerAdSize(): BannerAdSize {
    val size = getAdSize()
    // Adaptive or inline requests get an inline Yandex size, and all others get a fixed size of
    // the same width and height.
    return if (size.isAdaptive || size.isInline) {
        BannerAdSize.inline(context, size.width, size.height)
    } else {
        BannerAdSize.fixed(context, size.width, size.height)
    }
}

internal fun MediationAdRequest.toAdRequest(): AdRequest = with(AdRequest.Builder(unitId)) {
    // Bidding data is set only when the request carries a bid response.
    bidResponse?.let { setBiddingData(it) }
    preferredTheme?.let { setPreferredTheme(it) }
    setTargeting(buildTargeting())
    build()
}

internal fun buildTargeting(): AdTargeting {
    val userData = SdkVersions.targeting
    return AdTargeting.Builder().apply {
        // Age is sent only when positive. Gender code 1 maps to male, 2 to female, and any other
        // value leaves gender unset.
        if (userData.age > 0) {
            setAge(userData.age.toString())
        }
        if (userData.gender == 1) {
            setGender("male")
        } else if (userData.gender == 2) {
            setGender("female")
        }
        userData.location?.let { setLocation(it) }
        userData.keywords?.let { tags ->
            if (!tags.isNullOrEmpty()) {
                setContextTags(tags.toList())
            }
        }
    }.build()
}

internal fun AdInfo.extractCreativeId(): String? {
    // Returns the first non-null creative id among the creatives, or null when none has one.
    for (creative in creatives) {
        creative.creativeId?.let { return it }
    }
    return null
}

internal fun CoreAd.reportImpressionData(data: ImpressionData?) {
    // Without a listener nothing is parsed and no impression is reported.
    val listener = listener ?: return
    runCatching {
        data?.rawData?.let { raw ->
            if (raw.isNotEmpty()) {
                val obj = JSONObject(raw)
                // optDouble yields NaN when the key is missing or not numeric, so the revenue
                // fields stay unchanged. For example, revenueUSD 0.0025 gives a costPerMille of
                // 2.5, with precision 3 when marked "estimated" and 2 otherwise.
                val priceUsd = obj.optDouble("revenueUSD")
                if (!priceUsd.isNaN()) {
                    costPerMille = 1000.0 * priceUsd
                    revenuePrecision = if (obj.optString("precision") == "estimated")
                        3
                    else
                        2
                }
            }
        }
    }.onFailure {
        // Parse errors are only logged, as errors. The impression below is still
        // reported.
        if (AdLog.isLoggable(listener, Log.ERROR)) {
            AdLog.log(listener, "$sourceName: Impression data error " + Log.getStackTraceString(it), Log.ERROR)
        }
    }
    listener.onAdImpression(this)
}

// Maps Yandex request error codes to mediation errors
internal fun LoadListener.notifyLoadError(error: AdRequestError) {
    handleError(
        when (error.code) {
            // Code 2 becomes mediation code 10, 3 and 4 become the no-connection and no-fill
            // errors, and any other code becomes code 0 with the Yandex description.
            2 -> AdError2(10, error.description)
            3 -> AdError2.NO_CONNECTION
            4 -> AdError2.NO_FILL
            else -> AdError2(0, error.description)
        }
    )
}

internal fun setPreferredTheme(theme: AdTheme?) {
    preferredTheme = theme
}

internal fun LoadListener.checkPortraitOnly(): Boolean {
    // Only landscape is rejected. The error is reported here, so callers just stop when this
    // returns false.
    if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        handleError(AdError2(2, "Yandex Ads support Portrait orientation only"))
        return false
    }
    return true
}
