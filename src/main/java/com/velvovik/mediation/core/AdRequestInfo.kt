package com.velvovik.mediation.core

/** A request that collects a network's bidding signals. */
interface AdRequestInfo : AdRequest2 {
    fun onSuccess(signalsData: String)
}
