package com.velvovik.internal.mediation

import ads.AdError2
import com.velvovik.internal.content.screen.ScreenAdRequest
import com.velvovik.sdk.AdFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdUnitTest {
    private val unit = AdUnit(MediationUnitSettings(AdSource.CAS, "unit"), ScreenAdRequest(AdFormat.INTERSTITIAL, "com.test.unit"))

    /** Seconds of penalty after [code], as the unit's skip time tells. */
    private fun penaltyAfter(code: Int): Long {
        unit.applyError(AdError2(code), false)
        // loadStartTime holds the time until which the unit is skipped, and zero means no penalty.
        // Rounding absorbs the milliseconds spent since applyError.
        val until = unit.loadRequest.loadStartTime
        return if (until == 0L) 0 else Math.round((until - System.currentTimeMillis()) / 1000.0)
    }

    /**
     * Every call works on the one shared unit, so each penalty follows the state the previous one
     * left.
     */
    @Test
    fun errorsGivePenaltiesByCode() {
        assertEquals(0, penaltyAfter(1))
        assertFalse(unit.isSkipped)
        assertEquals(600, penaltyAfter(2))
        assertTrue(unit.isSkipped)
        // The latest error sets the penalty, so code 9 replaces the 600 s of code 2 with 10 s.
        assertEquals(10, penaltyAfter(9))
        // No fill grows the floor penalty by a third each time, from 30 s.
        assertEquals(40, penaltyAfter(3))
        // 40 × 4/3 = 53.3, which rounds to 53.
        assertEquals(53, penaltyAfter(3))
        // A success clears the penalty.
        unit.applyError(null, false)
        assertFalse(unit.isSkipped)
    }
}
