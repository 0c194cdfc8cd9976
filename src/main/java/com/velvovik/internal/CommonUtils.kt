package com.velvovik.internal

import org.json.JSONObject

internal object CommonUtils {
    /** The file name under which the configuration of a CAS ID is kept: letters and digits only. */
    @JvmStatic
    fun fileNameFor(casId: String): String =
        "cas_config_" + casId.map { if (it.isLetterOrDigit()) it else '_' }.joinToString("")

    /**
     * Catches Throwable, so a missing class and one whose initializer fails both give null.
     */
    @JvmStatic
    fun findClass(name: String): Class<*>? = try {
        Class.forName(name)
    } catch (e: Throwable) {
        null
    }

    @JvmStatic
    fun optStringArray(json: JSONObject, key: String): Array<String>? {
        // A missing key, or a value that is not an array, gives null rather than an empty array.
        val array = json.optJSONArray(key) ?: return null
        return Array(array.length()) { array.optString(it) }
    }
}
