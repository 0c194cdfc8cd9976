/*
 * Shared helpers for the Inneractive banner and fullscreen ads. One turns SDK error codes into
 * AdError2 values for failed requests, and the other copies impression data onto an ad and reports
 * the impression.
 */
package com.velvovik.adapters.dtexchange

import ads.AdError2
import com.velvovik.mediation.core.CoreAd
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveErrorCode

object InneractiveUtils {

    fun mapErrorCode(code: InneractiveErrorCode?): AdError2 {
        return when (code) {
            InneractiveErrorCode.CONNECTION_TIMEOUT,
            InneractiveErrorCode.CONNECTION_ERROR,
            InneractiveErrorCode.LOAD_TIMEOUT,
            InneractiveErrorCode.IN_FLIGHT_TIMEOUT
            -> AdError2.NO_CONNECTION

            InneractiveErrorCode.UNKNOWN_APP_ID,
            InneractiveErrorCode.INVALID_INPUT,
            InneractiveErrorCode.ERROR_CONFIGURATION_MISMATCH,
            InneractiveErrorCode.ERROR_CONFIGURATION_NO_SUCH_SPOT,
            InneractiveErrorCode.SPOT_DISABLED,
            InneractiveErrorCode.UNSUPPORTED_SPOT
            -> AdError2(10, code.toString())

            InneractiveErrorCode.SDK_NOT_INITIALIZED,
            InneractiveErrorCode.SDK_NOT_INITIALIZED_OR_CONFIG_ERROR
            -> AdError2.NOT_INITIALIZED

            // A null code counts as no fill, and codes not listed fall to code 0 with the code's
            // name.
            InneractiveErrorCode.NO_FILL, null
            -> AdError2.NO_FILL

            else -> AdError2(0, code.toString())
        }
    }

    fun applyImpressionData(ad: CoreAd, data: ImpressionData) {
        data.creativeId?.let { ad.creativeId = it }

        val pricing = data.pricing
        // Only USD pricing is applied; the value is multiplied by 1000 to give cost per mille, so
        // 0.002 becomes 2.0.
        if (pricing != null && pricing.currency == "USD") {
            ad.revenuePrecision = 3
            ad.costPerMille = pricing.value * 1000.0
        }
        ad.getListener()?.onAdImpression(ad)
    }
}
