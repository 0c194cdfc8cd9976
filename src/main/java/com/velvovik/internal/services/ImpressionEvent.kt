package com.velvovik.internal.services

import ads.AdError2
import com.velvovik.internal.main.MainAdSettings
import com.velvovik.sdk.AdFormat

/**
 * Reports alerts of an impression ([alerts] bits: 32 revenue fell, 64 revenue undisclosed, 128 show
 * failed) as the analytics event [eventId].
 */
internal class ImpressionEvent(
    private val alerts: Int,
    private val casId: String,
    private val error: AdError2?,
    private val format: AdFormat,
    private val sourceCode: Int,
    private val extraId: String?,
    private val eventId: Int
) : Runnable {
    override fun run() {
        // Nothing is reported when createEvent gives no event.
        val event = MainAdSettings.createEvent(eventId, casId) ?: return
        event.setFormat(format)
        event.json.name("alerts").intValue(alerts)
        event.json.name("source").intValue(sourceCode)
        // "unit" and "error_code" are written only when known.
        extraId?.let { event.json.name("unit").stringValue(it) }
        error?.let { event.json.name("error_code").intValue(it.code) }
        event.run()
    }
}
