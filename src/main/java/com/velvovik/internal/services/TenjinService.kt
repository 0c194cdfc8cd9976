package com.velvovik.internal.services

import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainConfigListener

/**
 * The Tenjin SDK of the app, reached by reflection; its API key comes from the main configuration
 * ("tenjin_key").
 */
internal class TenjinService : MainConfigListener {
    @JvmField var apiKey: String? = null
    @JvmField var instance: Any? = null

    fun obtainInstance(): Any? {
        // Once obtained, the instance is kept; while it is null, each call tries again.
        if (instance == null) {
            // Until the main configuration sets apiKey, there is no instance.
            val key = apiKey ?: return null
            instance = try {
                // Reached by reflection so the SDK runs without Tenjin; any failure, a missing
                // class included, gives null.
                Class.forName(CLASS_NAME).getMethod("getInstance", android.content.Context::class.java, String::class.java)
                    .invoke(null, ServiceLocator.contextService.getContext(), key)
            } catch (e: Throwable) {
                null
            }
        }
        return instance
    }

    fun finishSetup() {
        try {
            Class.forName(CLASS_NAME).getMethod("connect").invoke(instance)
        } catch (e: Throwable) {
            // An older Tenjin SDK connects on its own
        }
    }

    override fun onMainConfigured(adapter: MainAdAdapter) {
        apiKey = adapter.config.optString("tenjin_key")
    }

    companion object {
        const val CLASS_NAME = "com.tenjin.android.TenjinSDK"
    }
}
