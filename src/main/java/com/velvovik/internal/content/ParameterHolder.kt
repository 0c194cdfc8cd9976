/*
 * Base for objects whose parameters live in a map with lowercased keys, guarded by lock. The first
 * read or write that finds the map null calls prepareParameters under the lock, so subclasses can
 * fill it lazily. All typed getters go through getParameter.
 */
package com.velvovik.internal.content

import com.velvovik.mediation.core.AdExtras

internal abstract class ParameterHolder(
    var parameters: HashMap<String, Any>?
) : AdExtras {

    val lock = Any()

    /**
     * Runs under lock whenever parameters is null; the default leaves it null until a setParameter
     * creates the map.
     */
    protected open fun prepareParameters() {
    }

    fun removeParameter(key: String): Any? {
        synchronized(lock) {
            // Lowercased as setParameter stores it, so a mixed-case key matches.
            return parameters?.remove(key.lowercase())
        }
    }

    final override fun getParameterInt(key: String, fallback: Int): Int {
        val element = getParameter(key)
        return if (element is Int) {
            element
        } else if (element is Number) {
            element.toInt()
        } else if (element is String) {
            try {
                element.toDouble().toInt()
            } catch (e: NumberFormatException) {
                fallback
            }
        } else fallback
    }

    final override fun getParameterString(key: String): String? {
        return getParameter(key)?.toString()
    }

    /**
     * Missing, unparsable or negative values read as null.
     */
    fun getParameterBoolean(key: String): Boolean? {
        val value = getParameterInt(key, -1)
        if (value < 0) return null
        return value != 0
    }

    /**
     * Returns HashMap's live key view, not a copy, so later changes show through it outside the
     * lock.
     */
    override fun getKeys(): Set<String> {
        synchronized(lock) {
            if (parameters == null) prepareParameters()
            return parameters?.keys ?: emptySet()
        }
    }

    override fun getParameter(key: String): Any? {
        synchronized(lock) {
            if (parameters == null) prepareParameters()
            return parameters?.get(key.lowercase())
        }
    }

    final override fun setParameter(key: String, value: Any?) {
        key.lowercase().let { newKey ->
            synchronized(lock) {
                // A null value only removes the key; it never calls prepareParameters or creates
                // the map.
                if (value == null) {
                    parameters?.remove(newKey)
                    return
                }
                if (parameters == null) prepareParameters()
                if (parameters == null) parameters = HashMap()
                parameters?.put(newKey, value)
            }
        }
    }
}
