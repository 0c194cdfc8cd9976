package com.velvovik.internal

import org.json.JSONObject

internal object ConfigParser {
    /** The object's values by lowercased key; nested arrays and objects stay JSON, nulls are left out. */
    @JvmStatic
    fun parse(json: JSONObject): HashMap<String, Any> {
        val result = HashMap<String, Any>()
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = json.opt(key)
            // Keys that differ only in case collide; the one iterated later overwrites the
            // earlier.
            if (value != null && value != JSONObject.NULL) result[key.lowercase()] = value
        }
        return result
    }
}
