/*
 * Builds a fixed AdInfo from a JSON string and throws JSONException if the string is malformed.
 * Missing keys fall back to opt defaults: an empty string for source and unit, and 0 for the codes
 * and precision. The cpm value serves as both revenue and costPerMille.
 */
package com.velvovik.internal.content

import com.velvovik.sdk.AdFormat
import org.json.JSONObject

class JsonAdInfo(json: String) : AdInfo {
    override val sourceName: String
    override val sourceCode: Int
    override val format: AdFormat
    override val unitId: String
    override val extraId: String? = null
    override val loadMode = "custom"
    override val creativeId: String?
    override val revenue: Double
    override val costPerMille: Double
        get() = revenue
    override val revenuePrecision: Int
    override val placement: String?

    init {
        val source = JSONObject(json)
        sourceName = source.optString("source")
        sourceCode = source.optInt("sourceCode")
        // A missing or unknown formatCode falls back to BANNER.
        format = when (source.optInt("formatCode")) {
            0 -> AdFormat.BANNER
            1 -> AdFormat.INTERSTITIAL
            2 -> AdFormat.REWARDED
            3 -> AdFormat.APP_OPEN
            4 -> AdFormat.NATIVE
            5 -> AdFormat.MEDIUM_RECTANGLE
            6 -> AdFormat.INLINE_BANNER
            else -> AdFormat.BANNER
        }
        unitId = source.optString("unit")
        // Absent keys give null; non-string values are stored through toString.
        creativeId = source.opt("creative")?.toString()
        revenue = source.optDouble("cpm", 0.0)
        revenuePrecision = source.optInt("precision", 0)
        placement = source.opt("placement")?.toString()
    }
}
