package com.velvovik.internal.main

import com.velvovik.internal.mediation.MediationUnitSettings
import org.json.JSONArray
import org.json.JSONObject

/**
 * The remote configuration of one CAS ID: the units of all networks and, per format, the eCPM of
 * each unit (0 when the unit does not serve the format), the networks' settings and the main
 * settings. [origin] tells where it came from: "remote", "cache", "bundle", "test" or "default".
 *
 * JSON: {"units": [{"id", "label", "settings", "lvl", "net"}], "floors": [[Float per unit] per
 * format index], "formatFlags": [Int per format index], "endless": Int, "networks": [{"id", ...}],
 * "mainConfig": {...}, "pausedNets": [String], "appId", "appKey", "path", "flags", "rate"}.
 */
internal class RemoteConfig(json: JSONObject? = null, @JvmField var origin: String = "default") {
    @JvmField var applied = false
    @JvmField var rawConfig: JSONObject? = json

    @JvmField var units: List<MediationUnitSettings> = emptyList()
    /**
     * Seven slots indexed by format index. A slot stays null when the configuration gives no
     * floors for that format.
     */
    @JvmField var floorsByFormat: Array<FloatArray?> = arrayOfNulls(7)
    @JvmField var formatFlags = IntArray(7)
    @JvmField var endlessPages = 0
    @JvmField var networkConfigs: Array<JSONObject?> = emptyArray()
    @JvmField var appId: String? = null
    @JvmField var appKey: String? = null
    @JvmField var path: String? = null
    /** Bit 0x200 applies [rate] to the revenue of impressions. */
    @JvmField var flags = 0
    @JvmField var rate = 1f

    init {
        if (json != null) {
            // Without "units" the list is empty. An entry that is not an object makes
            // getJSONObject throw, so construction fails.
            val unitsJson = json.optJSONArray("units") ?: JSONArray()
            units = (0 until unitsJson.length()).map { MediationUnitSettings(unitsJson.getJSONObject(it)) }
            json.optJSONArray("floors")?.let { floors ->
                for (format in 0 until minOf(floors.length(), floorsByFormat.size)) {
                    val list = floors.optJSONArray(format) ?: continue
                    // A missing or non-numeric entry reads as 0, which means the unit does not
                    // serve the format.
                    floorsByFormat[format] = FloatArray(list.length()) { list.optDouble(it, 0.0).toFloat() }
                }
            }
            json.optJSONArray("formatFlags")?.let { flags ->
                for (format in 0 until minOf(flags.length(), formatFlags.size)) formatFlags[format] = flags.optInt(format)
            }
            endlessPages = json.optInt("endless", 0)
            json.optJSONArray("networks")?.let { networks ->
                val byId = arrayOfNulls<JSONObject>(80)
                for (i in 0 until networks.length()) {
                    val network = networks.optJSONObject(i) ?: continue
                    val id = network.optInt("id", -1)
                    if (id in byId.indices) byId[id] = network
                }
                networkConfigs = byId
            }
            // optString gives "" for a missing key. Turning that into null lets merge keep the
            // value it already has.
            appId = json.optString("appId").ifEmpty { null }
            appKey = json.optString("appKey").ifEmpty { null }
            path = json.optString("path").ifEmpty { null }
            flags = json.optInt("flags", 0)
            // The default 1 leaves revenue unchanged.
            rate = json.optDouble("rate", 1.0).toFloat()
        }
    }

    /**
     * Takes the units, floors and settings of [other]; its raw configuration replaces this one's
     * when it has one.
     */
    fun merge(other: RemoteConfig) {
        // Units, floors and flags move together because floors are indexed by unit position. A
        // config with no units, like the test config, keeps the current set.
        if (other.units.isNotEmpty()) {
            units = other.units
            floorsByFormat = other.floorsByFormat
            formatFlags = other.formatFlags
        }
        // From here on, endless, flags, rate and origin are always taken, even at their defaults.
        endlessPages = other.endlessPages
        if (other.networkConfigs.isNotEmpty()) networkConfigs = other.networkConfigs
        // The arrays and lists are shared with other, not copied.
        other.rawConfig?.let { rawConfig = it }
        other.appId?.let { appId = it }
        other.appKey?.let { appKey = it }
        other.path?.let { path = it }
        flags = other.flags
        rate = other.rate
        origin = other.origin
    }
}
