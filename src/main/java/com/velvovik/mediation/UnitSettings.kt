package com.velvovik.mediation

/** One configured unit of a network. */
interface UnitSettings {
    val label: String

    fun getSourceId(): Int

    fun getIdentifier(): String

    fun getNetworkName(): String

    /**
     * Null by default; a unit overrides it to name an allowed set.
     */
    fun getAllowedSet(): Set<Any>? = null
}
