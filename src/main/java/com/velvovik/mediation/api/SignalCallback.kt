package com.velvovik.mediation.api

import ads.AdError2

/** Receives a network's bidding signals. */
interface SignalCallback {
    /**
     * Carries the network's bidding signals as one string.
     */
    fun onSuccess(signalsData: String)

    fun onError(error: AdError2)
}
