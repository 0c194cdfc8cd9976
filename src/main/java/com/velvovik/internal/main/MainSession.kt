package com.velvovik.internal.main

import com.velvovik.internal.content.AdInfo
import com.velvovik.mediation.AdLog
import android.util.Log

/** What the impressions of one CAS ID report to and read from. */
internal class MainSession(private val adapter: MainAdAdapter) {
    /**
     * stats and services are the same Analytics object, the unit manager's.
     */
    val stats: Analytics get() = adapter.unitManager.analytics
    val services: Analytics get() = adapter.unitManager.analytics
    /**
     * parameters and settings both read the adapter's config.
     */
    val parameters get() = adapter.config
    val settings get() = adapter.config
    /**
     * Read on each access, so it follows a configuration that replaced the adapter's.
     */
    val config: RemoteConfig get() = adapter.remoteConfig

    /** Runs [block] on the configuration while no other thread changes its units. */
    fun withBiddingUnits(block: (RemoteConfig) -> Unit) {
        // Holds adapter.lock for the whole block.
        synchronized(adapter.lock) { block(adapter.remoteConfig) }
    }

    fun updateCost(info: AdInfo, previousCost: Double) {
        // The loggable check comes first so the message is only built when it is logged and the
        // cost changed.
        if (AdLog.isLoggable(adapter, Log.VERBOSE) && info.costPerMille != previousCost) {
            AdLog.log(adapter, "${info.sourceName}: Cost updated from $previousCost to ${info.costPerMille}", Log.VERBOSE)
        }
    }
}
