package com.velvovik.mediation.api

import com.velvovik.internal.content.AdLoader2
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.MediationSettings
import com.velvovik.mediation.core.BidAd
import com.velvovik.mediation.core.BidSelection

/** The mediation as adapters and host SDKs reach it. */
object MediationApi {
    @JvmStatic
    val settings: MediationSettings
        get() = ServiceLocator.settings

    /**
     * The request through which a won [bid] loads its content: a copy of [request] that reports to
     * [callback].
     */
    @JvmStatic
    internal fun createLoadRequest(bid: BidAd, callback: LoadCallback, request: AdLoader2): BidSelection {
        return request.createFormatLoader().also { it.setLoadCallback(callback) }
    }
}
