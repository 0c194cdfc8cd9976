/*
 * Holds one ad source's id, app id, enabled format flags and state, and looks up parameters in its
 * own content first, then in its loader.
 */
package com.velvovik.internal.mediation

import ads.AdError2
import com.velvovik.internal.content.AdContentBase
import com.velvovik.internal.content.LoaderIterator
import com.velvovik.internal.main.RemoteConfig as MainConfig
import com.velvovik.sdk.AdFormat

internal abstract class SourceSettings : AdContentBase("") {

    @JvmField
    var sourceId = 33

    @JvmField
    var appId = ""

    @JvmField
    var error: AdError2? = null

    @JvmField
    var enabledFormats = 0

    @JvmField
    @Volatile
    var state = 1

    fun resolveAppId(config: MainConfig?, suggestedUnit: MediationUnitSettings?) {
        // loaderInfo is filled first because the getParameter calls below fall back to it, and a
        // suggested unit takes priority over the iterator's next loader.
        if (loaderInfo == null) loaderInfo = suggestedUnit ?: LoaderIterator(config, sourceId).nextLoader
        if (appId.isEmpty()) {
            var value: String? = when (sourceId) {
                0 -> config?.appId
                1 -> getParameter("ApplicationID")?.toString()
                4 -> getParameter("GameID")?.toString()
                5 -> config?.appKey
                10 -> getParameter("AccountID")?.toString()
                28 -> getParameter("publisherId")?.toString()
                else -> null
            }
            // When the source-specific lookup gives nothing, the generic "appid" parameter is
            // tried, and an empty string is the last resort.
            if (value == null) {
                value = getParameter("appid")?.toString() ?: ""
            }
            appId = value
        }
    }

    fun addFormat(format: AdFormat, force: Boolean) {
        val flag = format.getFlag()
        // This reads as (enabledFormats and flag) != flag, so a format whose bits are already all
        // set is left alone.
        if (enabledFormats and flag != flag) {
            if (!force) {
                val hybridDefValue: Int = when (sourceId) {
                    0, 1, 3, 19, 24, 27, 10, 11, 14, 15 -> 1
                    else -> 0
                }
                // Without force, a hybrid_flow value of 1 blocks the format, and that is the
                // default for the listed ids, so source 3 with no such parameter never gets the
                // format.
                if (getParameterInt("hybrid_flow", hybridDefValue) == 1) return
            }
            enabledFormats = enabledFormats or format.getFlag()
        }
    }

    /**
     * sourceId 33 is tagged "Main", and state 10 appends " > Initialization".
     */
    override fun getLogTag() = (if (sourceId == 33) "Main"
    else AdSourceRegistry.getAdapterById(sourceId).name + "Adapter") +
            if (state == 10) " > Initialization" else ""

    override fun getParameter(key: String): Any? {
        return super.getParameter(key) ?: loaderInfo?.getParameter(key)
    }
}
