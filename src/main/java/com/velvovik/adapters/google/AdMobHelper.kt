/*
 * Translates between the mediation layer and the Mobile Ads SDK: SDK load errors become AdError2
 * values, a MediationAdRequest becomes an AdRequest, and impression and paid events update a
 * CoreAd's revenue fields and call onAdImpression. Loaders call buildAdRequest before a load and
 * toAdError on failure, while show-time listeners call reportImpression and updateRevenue. The
 * only deferred work is a delayed main-thread callback that holds the ad through a weak reference.
 */
package com.velvovik.adapters.google

import ads.AdError2
import android.os.Bundle
import android.util.Log
import com.velvovik.adapters.google.core.AdapterHelper
import com.velvovik.adapters.google.core.AdapterListenerHolder
import com.velvovik.adapters.google.wrapper.AdWrapper
import com.velvovik.mediation.api.MediationApi
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.log
import com.velvovik.sdk.base.MainThread
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import cas.SdkVersions
import java.lang.ref.WeakReference

object AdMobHelper {

    /**
     * Errors whose cause has the domain checked here are mapped by the cause's code alone. All
     * other errors are mapped by the SDK error code.
     */
    fun toAdError(e: LoadAdError): AdError2 {
        val errorCause = e.cause
        if (errorCause != null && errorCause.domain == "com.velvovik") {
            return when (errorCause.code) {
                3 -> AdError2.NO_FILL
                9 -> AdError2.NO_CONNECTION

                else -> AdError2(
                    errorCause.code, errorCause.message
                )
            }
        }
        return when (e.code) {
            2 ->
                AdError2.NO_CONNECTION

            3, 9 ->
                AdError2.NO_FILL

            8, 10, 11 ->
                AdError2(10, e.message)

            // Code 1 is split by message: the missing "js" parameter text yields code 0, and any
            // other message yields code 10.
            1 ->
                AdError2(
                    if (e.message.contains(
                            "Missing required \"js\" parameter."
                        )
                    ) 0
                    else 10
                    , e.message
                )

            else -> AdError2(0, e.message)
        }
    }

    /**
     * Builds the AdRequest. For a non-null loader whose request's loader name starts with "Core",
     * it also sets that loader's adapterListener as a side effect, in place of the 15-second
     * timeout.
     */
    fun buildAdRequest(
        request: MediationAdRequest,
        loader: AdapterListenerHolder?
    ): AdRequest {
        val builder = AdRequest.Builder()
        val networkExtras = Bundle(6)
        val bidResponse = request.bidResponse

        // Query-info type, banner size extras and the bid string are added only when no loader is
        // given or a bid response exists. An empty bid string sets no ad string.
        if (loader == null || bidResponse != null) {
            val queryInfoType = request.getParameter("query_info_type")?.toString()
            if (queryInfoType != null) {
                networkExtras.putString("query_info_type", queryInfoType)
            }
            if (request.format.isBanner && request is MediationBannerAdRequest) {
                if (request.getAdSize().isAdaptive) {
                    networkExtras.putInt("adaptive_banner_w", request.getAdSize().width)
                    networkExtras.putInt("adaptive_banner_h", request.getAdSize().height)
                } else if (request.getAdSize().isInline) {
                    networkExtras.putInt("inlined_adaptive_banner_w", request.getAdSize().width)
                    networkExtras.putInt("inlined_adaptive_banner_h", request.getAdSize().height)
                }
            }
            if (bidResponse != null && bidResponse.isNotEmpty()) {
                builder.setAdString(bidResponse)
            }
        }
        val requestAgent = request.getParameter("gad_request_agent")?.toString()
        if (requestAgent != null) {
            builder.setRequestAgent(requestAgent)
        }
        val placementReqId = request.getParameter("placement_req_id")?.toString()
        if (placementReqId != null) {
            networkExtras.putString("placement_req_id", placementReqId)
        }
        // Only an explicit false consent adds npa, and null leaves it out. Do-not-sell maps true
        // to rdp 1 and false to 0, and is skipped when null.
        if (request.privacy.getConsent(0) == false) {
            networkExtras.putString("npa", "1")
        }
        request.privacy.getDoNotSell()?.let {
            networkExtras.putInt("rdp", if (it) 1 else 0)
        }

        SdkVersions.targeting.keywords?.let { list ->
            for (str in list) {
                builder.addKeyword(str)
            }
        }
        // Only URLs of 1 to 511 characters are passed, and longer ones are dropped.
        SdkVersions.targeting.contentUrl?.let { url ->
            if (url.isNotEmpty() && url.length < 512) {
                builder.setContentUrl(url)
            }
        }

        // Extras are attached only when at least one key was written.
        if (networkExtras.size() > 0) {
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, networkExtras)
        }

        if (!request.loaderName.startsWith("Core")
            || loader == null
        ) {
            builder.setHttpTimeoutMillis(15000)
        } else {
            loader.adapterListener =
                AdapterHelper.createPendingLoad(request, builder)
        }
        return builder.build()
    }

    /**
     * With a wrapper, updateRevenue copies the wrapper's revenue fields and notifies. Without one,
     * precision 1 notifies at once, and any ad with a listener also gets the delayed report below,
     * so such an ad is notified twice.
     */
    fun reportImpression(ad: CoreAd, wrapper: AdWrapper?) {
        if (wrapper != null) {
            updateRevenue(ad, null, wrapper)
        } else {
            if (ad.revenuePrecision == 1) {
                ad.listener?.onAdImpression(ad)
            }
            if (ad.listener == null) {
                return
            }
            // Report the impression again after a delay while the ad is still alive.
            val reference = WeakReference(ad)
            MainThread.postDelayed(AdapterHelper.getImpressionDelay()) {
                val notifyAd = reference.get()
                if (notifyAd != null) {
                    notifyDelayedImpression(notifyAd)
                }
            }
        }
    }

    /**
     * Ends with onAdImpression in every branch, even when the value is rejected or both arguments
     * are null.
     */
    fun updateRevenue(ad: CoreAd, value: AdValue?, wrapper: AdWrapper?) {
        if (wrapper != null) {
            val wrapperAd = wrapper.getAd()
            ad.revenuePrecision = wrapperAd.revenuePrecision
            ad.costPerMille = wrapperAd.costPerMille
            ad.creativeId = wrapperAd.creativeId
        } else if (value != null) {
            // ESTIMATED maps to 3, PRECISE to 1, and any other type to 0, which is rejected.
            val precision = when (value.precisionType) {
                AdValue.PrecisionType.ESTIMATED -> 3
                AdValue.PrecisionType.PRECISE -> 1
                else -> 0
            }
            // Unknown precision or a non-USD currency is logged as a warning, and the revenue fields
            // stay unchanged.
            if (precision == 0
                || value.currencyCode != "USD"
            ) {
                ad.listener?.log(
                    "Invalid Ad value ${value.currencyCode}" +
                            " precision code $precision", Log.WARN
                )
            } else {
                ad.revenuePrecision = precision
                // Micros are divided by 1000, so 2_500_000 micros stores 2500.0.
                ad.costPerMille = value.valueMicros / 1_000.0
                if (MediationApi.isDebugMode()) {
                    ad.listener?.log(
                        "(D) Refresh revenue ${value.valueMicros}",
                        Log.VERBOSE
                    )
                }
            }
        } else {
            ad.listener?.log(
                "Invalid internal logic: Ad value cannot be null",
                Log.WARN
            )
        }
        ad.listener?.onAdImpression(ad)
    }

    /**
     * The listener is read again here, since it may have been cleared during the delay.
     */
    private fun notifyDelayedImpression(ad: CoreAd) {
        val listener = ad.listener ?: return
        if (MediationApi.isDebugMode()) {
            listener.log("(D) Auto impression after delay", Log.VERBOSE)
        }
        listener.onAdImpression(ad)
    }
}
