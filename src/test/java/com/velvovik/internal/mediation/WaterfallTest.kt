/*
 * Builds minimal interstitial configurations from (network id, slot id, eCPM) triples and checks
 * which unit a manager's interstitial loads from them, or that loading fails.
 */
package com.velvovik.internal.mediation

import ads.interstitial
import com.velvovik.internal.ScreenEvents
import com.velvovik.internal.idleUntil
import com.velvovik.internal.initializedManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WaterfallTest {
    /** A configuration whose interstitial units are the given (network id, slot id, eCPM). */
    private fun config(vararg units: Triple<Int, String?, Double>): String {
        val list = JSONArray()
        // Each unit's settings are stored as a JSON string, not a nested object, and a null slot
        // leaves them empty. For example, Triple(19, "low", 1.0) at index 0 becomes
        // {"id":19,"label":"u0","settings":"{\"inter_id\":\"low\"}"}.
        units.forEachIndexed { index, (id, slot, _) ->
            val settings = if (slot == null) JSONObject() else JSONObject().put("inter_id", slot)
            list.put(JSONObject().put("id", id).put("label", "u$index").put("settings", settings.toString()))
        }
        return JSONObject().put("units", list)
            .put("floors", JSONArray().put(JSONArray()).put(JSONArray(units.map { it.third })))
            .put("networks", JSONArray().put(JSONObject().put("id", 19).put("appid", "bigo-app-1")))
            .toString()
    }

    private fun loadInterstitial(casId: String, json: String): Pair<ScreenEvents, String?> {
        val ad = initializedManager(casId, json).interstitial!!
        val events = ScreenEvents().listenTo(ad)
        ad.loadAd(null, 0)
        // Waits for the first event of any kind, so a failed load also ends the wait; the unit id
        // is null when no ready event arrived.
        idleUntil { events.names.isNotEmpty() }
        return events to events.ready?.unitId
    }

    @Test
    fun unitsLoadByPriceAndAFailedUnitGivesWayToTheNext() {
        // The higher-priced unit is listed second, yet it is the one that loads.
        val (_, best) = loadInterstitial("com.test.order", config(Triple(19, "low", 1.0), Triple(19, "high", 3.0)))
        assertEquals("high", best)
        // A unit with an empty slot id fails; the cheaper unit loads instead.
        val (_, next) = loadInterstitial("com.test.next", config(Triple(19, "", 3.0), Triple(19, "low", 1.0)))
        assertEquals("low", next)
    }

    @Test
    fun loadFailsWhenNoUnitCanLoad() {
        // A network whose adapter the app does not bundle has no unit to load.
        val (missing, _) = loadInterstitial("com.test.missing", config(Triple(1, "vungle", 2.0)))
        assertEquals(listOf("loadFailed"), missing.names)
    }
}
