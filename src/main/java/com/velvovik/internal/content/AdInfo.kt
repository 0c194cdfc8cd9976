package com.velvovik.internal.content

import com.velvovik.sdk.AdFormat

/** What is known of a loaded or shown ad: its source, unit and revenue. */
interface AdInfo {
    val sourceName: String
    val sourceCode: Int
    val format: AdFormat
    val unitId: String
    val extraId: String?
    val loadMode: String
    val creativeId: String?
    val revenue: Double
    /**
     * Price per thousand impressions, as the usual CPM meaning of the name.
     */
    val costPerMille: Double
    val revenuePrecision: Int
    val placement: String?
}
