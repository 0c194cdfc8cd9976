/*
 * The callback through which a request reports back, named in the log by its tag: an adapter's
 * load result, a loaded ad, or an error.
 */
package com.velvovik.mediation.api

import ads.AdError2
import com.velvovik.mediation.LogTagProvider
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.CoreAd

/** Receives the result of a request. */
interface LoadCallback : LogTagProvider {
    /**
     * The adapter's result may be null here.
     */
    fun setLoadedAd(request: MediationAdRequest, listener: AdLoadResult?)

    fun onAdLoaded(request: MediationAdRequest, ad: CoreAd)

    fun onLoadFailed(request: MediationAdRequest, error: AdError2)
}
