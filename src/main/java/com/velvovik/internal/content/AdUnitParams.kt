/*
 * Parameters of one ad unit, plus its unit label, mediation value and source; label reports
 * unitLabel.
 */
package com.velvovik.internal.content

import com.velvovik.internal.mediation.AdSource

internal class AdUnitParams(
    map: HashMap<String, Any>?,
    val unitLabel: String,
    val mediation: String,
    val source: AdSource
) : ParameterHolder(map) {

    override val label: String get() = unitLabel
}
