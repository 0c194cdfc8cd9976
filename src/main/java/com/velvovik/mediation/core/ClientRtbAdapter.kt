package com.velvovik.mediation.core

/** An adapter whose network SDK bids on the client. */
interface ClientRtbAdapter {
    var isClientRtbDisabled: Boolean

    /**
     * Null when the adapter gives no result for the bid.
     */
    fun fetchAdBid(request: MediationAdRequest): AdLoadResult?
}
