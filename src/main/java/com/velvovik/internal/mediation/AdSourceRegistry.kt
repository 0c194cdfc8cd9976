/*
 * Finds ad sources by position or name and applies registry-wide changes to them: a hex mask and a
 * bit string of enabled sources, a mute broadcast, disabling by name and merging per-source JSON
 * settings. Disabling and clearing settings hold AdSource.lock, while merging into one adapter
 * holds that adapter config's own lock.
 */
package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.ConfigParser
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.sdk.base.MainThread
import org.json.JSONArray
import java.util.Locale

internal object AdSourceRegistry {

    /**
     * Enabled sources with an adapter class are packed into 10 bytes, shown as 20 lowercase hex
     * digits; with only id 10 enabled, byte 1 becomes 0x04, giving "0004" and then sixteen zeros.
     */
    fun getAdapterMask(): String {
        val result = ByteArray(10)
        AdSource.adapterList.forEach {
            if (it != null && it.adapterClass != null && it.isEnabled()) {
                // Each enabled source sets bit (id % 8) of byte (id / 8)
                val bitFlag = 1 shl (it.id % 8)
                result[it.id / 8] = (result[it.id / 8].toInt() or bitFlag).toByte()
            }
        }
        return result.joinToString("") { formatHexByte(it) }
    }

    fun getAdapterById(networkId: Int): AdSource {
        // A non-null slot in adapterArray wins. Otherwise ids above 33 fall back to adapterList,
        // and any other id, including -1, yields nullSource rather than null.
        return AdSource.adapterArray.getOrNull(networkId) ?: if (networkId > 33) {
            AdSource.adapterList.getOrNull(networkId) ?: AdSource.nullSource
        } else {
            AdSource.nullSource
        }
    }

    fun getAdapterByName(name: String): AdSource? {
        AdSource.adapterList.forEach {
            if (it != null && (it.name == name || it.className == name)) return it
        }
        return null
    }

    private fun formatHexByte(byte: Byte): String {
        return String.format("%02x", byte)
    }

    fun getEnabledBitString(): String {
        // Each adapterArray slot gives one character, and empty slots count as '0', so three slots
        // with only the middle one enabled give "010".
        return String(CharArray(AdSource.adapterArray.size) {
            if (AdSource.adapterArray[it]?.isEnabled() == true) '1' else '0'
        })
    }

    fun setMuteAdSounds(mute: Boolean) {
        MainThread.post {
            updateMuteSounds(mute)
        }
    }

    fun updateMuteSounds(mute: Boolean) {
        AdSource.adapterArray.forEach { source ->
            val adapter = source?.adapter ?: return@forEach
            // A throwing adapter is logged and skipped, so the remaining adapters still get the
            // change.
            try {
                if (adapter.isInitialized()) {
                    adapter.onMuteAdSoundsChanged(mute)
                }
            } catch (e: Throwable) {
                AdLog.log(adapter, "Update mute sounds failed ${Log.getStackTraceString(e)}", 5)
            }
        }
    }

    fun disableAdapters(classNames: List<String>, disabledBy: String) {
        synchronized(AdSource.lock) {
            classNames.forEach { className ->
                AdSource.adapterList.find {
                    it != null && (it.name == className || it.className == className)
                }?.also {
                    AdLog.log(ServiceLocator, "${it.name} Adapter disabled by $disabledBy", 3)
                    it.adapter = NullAdapter
                }
            }
        }
    }

    fun configureAdapters(configurations: JSONArray?) {
        synchronized(AdSource.lock) {
            AdSource.adapterArray.forEach {
                it?.adapter?.config?.parameters = null
            }
        }
        // Parameters are already cleared at this point, so passing null wipes every adapter's
        // settings without applying new ones.
        if (configurations == null) return
        val logSource = ServiceLocator
        var i = 0
        val count = configurations.length()
        while (i < count) {
            try {
                // The index advances inside this call, so a missing object still moves the loop
                // forward instead of repeating it forever.
                val settings = configurations.optJSONObject(i++) ?: continue
                val id = settings.optInt("id", -1)
                val source = getAdapterById(id)
                val adapter = source.getAdapterIfInitialized(false)
                if (adapter === NullAdapter) continue
                synchronized(adapter.config.lock) {
                    val currentParameters = adapter.config.parameters
                    if (currentParameters != null) {
                        val settingsIterator = settings.keys()
                        while (settingsIterator.hasNext()) {
                            val key = settingsIterator.next()
                            // Keys are lowercased and overwrite existing values. With no
                            // parameters yet, the whole object is parsed instead.
                            currentParameters[key.lowercase(Locale.ROOT)] = settings[key]
                        }
                    } else {
                        adapter.config.parameters = ConfigParser.parse(settings)
                    }
                }
            } catch (e: Throwable) {
                // A failing entry is logged, and the remaining entries are still processed.
                ErrorLogger.log(e, StringBuilder("Configure adapter "), logSource, 6)
            }
        }
    }
}
