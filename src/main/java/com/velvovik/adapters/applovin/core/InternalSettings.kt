/*
 * Writes a fixed set of values into the AppLovin SDK's internal settings store. Each key is looked
 * up by its string, and any key the SDK does not know is skipped. applyDefaults does nothing when
 * CoreAdapterRegistry has no SDK instance.
 */
package com.velvovik.adapters.applovin.core

import android.util.Log
import com.applovin.impl.SettingKey
import com.applovin.impl.SettingKeys
import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.getSettingsImpl

object InternalSettings {
    /**
     * Any throwable from the lookup or the put is logged as a warning and swallowed, so one
     * failing key never stops the remaining defaults from being applied.
     */
    private fun applySetting(key: String, value: Any?, sdk: AppLovinSdk) {
        try {
            val setting = getProperty(key)
            if (setting == null) return
            sdk.getSettingsImpl().put(setting, value)
        } catch (t: Throwable) {
            Log.w("CAS.AI_C", "Internal settings failed", t)
        }
    }

    fun getProperty(key: String): SettingKey? {
        // Forces SettingKeys to load and initialize before the lookup, so the keys it declares
        // exist when find runs.
        Class.forName(SettingKeys::class.java.name)
        val setting = SettingKey.find(key)
        if (setting != null) return setting
        Log.w("CAS.AI_C", "Internal property '$key' not found")
        return null
    }

    fun applyDefaults() {
        val sdk = CoreAdapterRegistry.getSdk() ?: return
        applySetting("mra_af", "", sdk)
        applySetting("mra", -1, sdk)
        applySetting("teouauiidb", false, sdk)
        applySetting("susaode", false, sdk)
        applySetting("auto_init_mediation_debugger", false, sdk)
    }
}
