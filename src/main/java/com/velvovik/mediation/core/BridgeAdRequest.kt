package com.velvovik.mediation.core

import com.velvovik.mediation.api.LoadCallback

/** A request that a host SDK drives: it picks the source, sets parameters and starts loading. */
interface BridgeAdRequest : MediationAdRequest {
    /**
     * The host picks the source and sets its parameters before startInit and load.
     */
    fun setSourceId(sourceId: Int)

    fun setParameter(key: String, value: Any?)

    fun startInit(callback: LoadCallback)

    fun load()

    fun proceed()

    fun finalize()
}
