/*
 * Holds the configuration of one mediation unit: its ad source, label, raw settings string and
 * level. A unit is built either from a source directly or from a JSON object, whose numeric id is
 * mapped to an AdSource. Unknown ids are created on first sight and cached in the shared
 * AdSource.indices list under AdSource.lock. prepareParameters parses the settings string into the
 * inherited parameters map.
 */
package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.ConfigParser
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.TextUtils
import com.velvovik.internal.content.ParameterHolder
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.UnitSettings
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

internal class MediationUnitSettings(
    val source: AdSource,
    override val label: String,
    private val settings: String,
    val level: Int
) : ParameterHolder(null), UnitSettings {

    /** What the current load of this unit left behind; cleared when a new configuration applies. */
    @JvmField
    var runtimeState: Any? = null

    /**
     * When flags has the 2 bit set, the label becomes empty, so getIdentifier returns the bare
     * network name; settings are empty and level is 0.
     */
    constructor(source: AdSource, label: String = source.name, flags: Int = 0)
            : this(
        source,
        if ((flags and 2) != 0) "" else label,
        "",
        0
    )

    /**
     * Missing fields fall back to an empty label and empty settings through optString, and to
     * level 0.
     */
    constructor(json: JSONObject) : this(
        sourceFor(json),
        json.optString("label"),
        json.optString("settings"),
        json.optInt("lvl", 0)
    )

    override fun prepareParameters() {
        val logger = ServiceLocator.logger
        val message = "Invalid json ${getIdentifier()}: $settings"
        try {
            var data: HashMap<String, Any>? = null
            // Empty settings set parameters to null; a top-level value that is not a JSON object
            // is raised as a parse error, and any failure is logged while parameters keep their
            // previous value.
            if (settings.isNotEmpty()) {
                val jsonObject = JSONTokener(settings).nextValue() as? JSONObject ?: throw JSONException("Unterminated object")
                data = ConfigParser.parse(jsonObject)
            }
            parameters = data
        } catch (e: Throwable) {
            ErrorLogger.log(e, TextUtils.padded(message, ' '), logger, Log.ERROR)
        }
    }

    override fun getSourceId() = source.id

    override fun getIdentifier(): String {
        // With network name "Net" and label "banner" this gives "Net_banner"; with an empty label
        // it gives "Net".
        return if (label.isEmpty()) getNetworkName()
        else "${getNetworkName()}_$label"
    }

    /**
     * A source's displayName takes precedence over its name.
     */
    override fun getNetworkName() = source.displayName ?: source.name

    override fun toString() = getIdentifier()

    private companion object {
        fun sourceFor(json: JSONObject): AdSource {
            // A missing id defaults to 1; the listed ids map to fixed sources, and all others are
            // looked up in indices before a new source is created.
            val id = json.optInt("id", 1)
            return when (id) {
                14, 44, 53 -> AdSource.Direct
                29, 77 -> AdSource.Network
                67 -> AdSourceRegistry.getAdapterById(2)
                68 -> AdSourceRegistry.getAdapterById(26)
                else -> synchronized(AdSource.lock) {
                    AdSource.indices.getOrNull(id) ?: run {
                        val network = json.opt("net")?.toString()
                        // A net value found by AdSourceRegistry.getAdapterByName is returned
                        // without being cached in indices, so the lookup runs again for every unit
                        // with that id; with no net value the name falls back to "Custom".
                        val source = if (network == "AdMob") {
                            AdSource(30, id, "DSPExchange", null, null)
                        } else {
                            if (network != null) {
                                AdSourceRegistry.getAdapterByName(network)?.let {
                                    // Use source without index
                                    return it
                                }
                            }
                            AdSource(32, id, network ?: "Custom", null, null)
                        }
                        // Negative ids get a source but are not cached; the list is padded with
                        // nulls up to the id, e.g. 3 entries and id 5 grow it to 6 entries.
                        if (id >= 0) {
                            while (AdSource.indices.size <= id) {
                                AdSource.indices.add(null)
                            }
                            AdSource.indices[id] = source
                        }
                        source
                    }
                }
            }
        }
    }
}
