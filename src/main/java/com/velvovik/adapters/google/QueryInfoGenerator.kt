/*
 * Produces a bidding query string for a request. generate maps the format and builds an AdRequest
 * with no loader, and the SDK then answers through onSuccess or onFailure, which forward to the
 * request.
 */
package com.velvovik.adapters.google

import ads.AdError2
import com.velvovik.mediation.core.AdRequestInfo
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.query.QueryInfoGenerationCallback

class QueryInfoGenerator(
    private val request: AdRequestInfo
) : QueryInfoGenerationCallback() {

    fun generate() {
        val format = when {
            request.format.isBanner -> AdFormat.BANNER
            else -> when (request.format.typeCode()) {
                1 -> AdFormat.INTERSTITIAL
                2 -> AdFormat.REWARDED
                3 -> AdFormat.APP_OPEN_AD
                4 -> AdFormat.NATIVE
                else -> {
                    // Unknown type codes fail with code 10 and return before any SDK call.
                    request.onError(AdError2(10, "Unsupported ad format"))
                    return
                }
            }
        }
        // A null loader makes buildAdRequest include the query-info and banner extras and apply
        // the 15-second timeout.
        QueryInfo.generate(
            request.context,
            format,
            AdMobHelper.buildAdRequest(request, null),
            this
        )
    }

    override fun onFailure(errorMessage: String) {
        request.onError(AdError2(0, errorMessage))
    }

    override fun onSuccess(queryInfo: QueryInfo) {
        request.onSuccess(queryInfo.query)
    }
}
