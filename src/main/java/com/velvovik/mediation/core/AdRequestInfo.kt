package com.velvovik.mediation.core

/** A request that collects a network's bidding signals. */
interface AdRequestInfo : MediationAdRequest {
    /**
     * Takes the collected signals; collectSignals reports a failure through onError instead.
     */
    fun onSuccess(signalsData: String)
}
