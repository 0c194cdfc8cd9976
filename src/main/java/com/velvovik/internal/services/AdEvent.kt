/*
 * Writes the format, unit identifier and error code into a fresh event, then runs the event to
 * send them.
 */
package com.velvovik.internal.services

import ads.AdError2
import com.velvovik.internal.main.MainAdSettings
import com.velvovik.internal.mediation.MediationUnitSettings
import com.velvovik.sdk.AdFormat

/** Reports the failure of a unit as the analytics event [eventId]. */
internal class AdEvent(
    private val eventId: Int,
    private val casId: String,
    private val format: AdFormat,
    private val unit: MediationUnitSettings,
    private val error: AdError2
) : Runnable {
    override fun run() {
        // Nothing is reported when the CAS ID has no main adapter or Analytics creates no event.
        val event = MainAdSettings.createEvent(eventId, casId) ?: return
        event.setFormat(format)
        event.json.name("unit").stringValue(unit.getIdentifier())
        event.json.name("error_code").intValue(error.code)
        event.run()
    }
}
