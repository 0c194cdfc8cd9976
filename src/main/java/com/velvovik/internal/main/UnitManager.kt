package com.velvovik.internal.main

import com.velvovik.internal.mediation.MediationUnitSettings
import com.velvovik.sdk.AdFormat

/**
 * Picks the core unit a request of a format loads through: a unit labelled "Core" that serves the
 * format and has not been excluded.
 */
internal class UnitManager(private val adapter: MainAdAdapter) {
    @JvmField val analytics = Analytics()
    private val excluded = HashSet<Pair<AdFormat, MediationUnitSettings>>()

    val config: RemoteConfig get() = adapter.remoteConfig

    fun selectLoaderConfig(format: AdFormat): MediationUnitSettings? = synchronized(excluded) {
        // Read once, so a configuration replaced mid-selection cannot mix units of one with floors
        // of another.
        val config = config
        // A format without floors gets no unit.
        val floors = config.floorsByFormat[format.index] ?: return null
        // Floors match units by position, and the first match in configuration order wins. With
        // floors [0, 1.5] and two Core units, the second one is chosen.
        config.units.withIndex().firstOrNull { (index, unit) ->
            unit.label.contains("Core") && (floors.getOrNull(index) ?: 0f) > 0f && (format to unit) !in excluded
        }?.value
    }

    fun excludeUnit(format: AdFormat, unit: MediationUnitSettings) {
        synchronized(excluded) { excluded.add(format to unit) }
    }
}
