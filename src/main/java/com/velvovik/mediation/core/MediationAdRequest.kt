package com.velvovik.mediation.core

import ads.AdError2
import com.velvovik.sdk.AdFormat

/** A request to load one ad of one unit through a network adapter. */
interface MediationAdRequest : LoadListener {
    var unitId: String
    val format: AdFormat
    var bidResponse: String?
    var costPerMille: Double
    val placement: String?

    fun getParameter(key: String): Any?

    fun onError(error: AdError2)

    /**
     * Each as-call gives this request as one kind; the loadListener default goes through
     * asScreenRequest.
     */
    fun asNativeRequest(): MediationNativeCallback

    fun asBannerRequest(): MediationBannerAdRequest

    fun asScreenRequest(): FullScreenAdRequest

    /** The request that takes a loaded full-screen ad. */
    val loadListener: FullScreenAdRequest
        get() = asScreenRequest()
}
