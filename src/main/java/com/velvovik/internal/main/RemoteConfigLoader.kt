package com.velvovik.internal.main

import android.content.Context
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.services.ServiceLocator
import java.io.File
import org.json.JSONObject
import android.util.Log

/** Reads and keeps the remote configuration: the app's cache file and its bundled asset. */
internal object RemoteConfigLoader {
    /**
     * Files live in the app's private files directory as "<name>.json".
     */
    private fun cacheFile(context: Context, name: String) = File(context.filesDir, "$name.json")

    @JvmStatic
    fun readCache(context: Context, name: String): RemoteConfig? = try {
        // A missing file gives null without a log entry. An unreadable file or invalid JSON is
        // logged and also gives null.
        cacheFile(context, name).takeIf { it.exists() }?.let { RemoteConfig(JSONObject(it.readText()), "cache") }
    } catch (e: Throwable) {
        ErrorLogger.log(e, StringBuilder("Read cached configuration "), ServiceLocator, Log.ERROR)
        null
    }

    /** The configuration the app ships in its assets as "<name>.json". */
    @JvmStatic
    fun readBundled(context: Context, name: String): RemoteConfig? = try {
        // Only IOException is caught here, for example a missing asset. Malformed JSON in the
        // asset is not.
        context.assets.open("$name.json").use { RemoteConfig(JSONObject(it.reader().readText()), "bundle") }
    } catch (e: java.io.IOException) {
        null
    }

    @JvmStatic
    fun writeCache(context: Context, name: String, json: JSONObject) {
        try {
            // Replaces the whole file. A failed write is only logged.
            cacheFile(context, name).writeText(json.toString())
        } catch (e: Throwable) {
            ErrorLogger.log(e, StringBuilder("Write cached configuration "), ServiceLocator, Log.ERROR)
        }
    }

    /** The base configuration in test mode: no units of its own. */
    @JvmStatic
    fun testConfig(): RemoteConfig = RemoteConfig(null, "test")
}
