package com.velvovik.mediation.core

/** Named parameters of a unit, a request or an ad. */
interface AdExtras {
    fun getParameterInt(key: String, fallback: Int): Int

    fun getParameterString(key: String): String?

    fun getKeys(): Set<String>

    fun getParameter(key: String): Any?

    fun setParameter(key: String, value: Any?)

    /**
     * Empty by default, for extras that belong to no labelled unit.
     */
    val label: String
        get() = ""
}
