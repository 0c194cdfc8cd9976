package com.velvovik.internal.main

import com.velvovik.internal.mediation.AdSource
import com.velvovik.internal.mediation.MediationUnitSettings
import com.velvovik.internal.services.ServiceLocator

/** The main adapters, one per CAS ID, and the units that stand for the mediation itself. */
internal object MainAdSettings {
    private val adapters = HashMap<String, MainAdAdapter>()

    /** The CAS ID that loaded through a core unit last. */
    @JvmField var defaultCasId: String? = null

    /** Whether medium rectangles share the banner units. */
    @JvmField var mrecDisabled = false

    /** The unit of requests that wait for the main adapter's initialization. */
    val mainUnit: MediationUnitSettings by lazy { MediationUnitSettings(AdSource.CAS, "Main", 0) }

    /** The unit of requests that a host SDK sends to this mediation. */
    val coreSettings: MediationUnitSettings by lazy { MediationUnitSettings(AdSource.CAS, "Core", 0) }

    /**
     * Never creates an adapter. Null until getAdapter has run for this CAS ID.
     */
    fun findAdapter(casId: String): MainAdAdapter? = synchronized(adapters) { adapters[casId] }

    /** The main adapter of [casId], created on the first call with the SDK's context. */
    fun getAdapter(casId: String): MainAdAdapter = synchronized(adapters) {
        // getOrPut runs under the map's lock, so threads racing on a new CAS ID still end up with
        // one adapter.
        adapters.getOrPut(casId) { MainAdAdapter(ServiceLocator.contextService.getContext(), casId) }
    }

    /**
     * Null while no adapter exists for the CAS ID, so callers drop events sent before getAdapter.
     */
    fun createEvent(id: Int, casId: String): StatEvent? = findAdapter(casId)?.unitManager?.analytics?.createEvent(id)
}
