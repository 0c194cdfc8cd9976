package com.velvovik.mediation.core

/** The request through which a winning bid loads its content. */
interface BidSelection : MediationAdRequest {
    fun setParameter(key: String, value: Any?)

    fun commit()
}
