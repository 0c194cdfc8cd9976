/*
 * Scans eagerly: the constructor finds the first matching unit, and each next() returns the held
 * unit then searches on from index, so hasNext() only checks whether one is held.
 */
package com.velvovik.internal.content

import com.velvovik.internal.mediation.MediationUnitSettings
import com.velvovik.internal.main.RemoteConfig as MediationConfig

/**
 * Walks the configured units of one network, yielding only those with a positive priority in at
 * least one priority list.
 */
internal class LoaderIterator(
        @JvmField val config: MediationConfig?,
        @JvmField val sourceId: Int
) : Iterator<MediationUnitSettings> {

    @JvmField var index = 0
    @JvmField var nextLoader: MediationUnitSettings? = null

    init {
        advance()
    }

    fun advance() {
        nextLoader = null
        // A null config yields an empty iterator.
        if (config == null) return
        while (index < config.units.size) {
            val loader = config.units[index++]
            if (loader.source.networkId == sourceId) {
                for (priorities in config.floorsByFormat) {
                    // index is already advanced, so index - 1 is this unit's position in each
                    // format's list; short or null lists count as no priority.
                    val priority = priorities?.getOrNull(index - 1)
                    if (priority != null && priority > 0) {
                        nextLoader = loader
                        return
                    }
                }
            }
        }
    }

    override fun hasNext() = nextLoader != null

    override fun next(): MediationUnitSettings {
        val next = nextLoader!!
        advance()
        return next
    }
}
