/*
 * Checks AdUnitParams parameters: keys match whatever their case, values are stored as given and
 * read back as numbers or booleans.
 */
package com.velvovik.internal.content

import com.velvovik.internal.mediation.AdSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ParameterHolderTest {
    @Test
    fun parametersIgnoreCaseAndParseNumbersLeniently() {
        val params = AdUnitParams(null, "unit", "cas", AdSource.CAS)
        params.setParameter("Floor", "2.7")
        params.setParameter("flag", 0)
        params.setParameter("text", "abc")
        // The key set as Floor is found as FLOOR, and "2.7" reads as the int 2, while "abc" gives
        // the default -1.
        assertEquals(2, params.getParameterInt("FLOOR", -1))
        assertEquals(-1, params.getParameterInt("text", -1))
        assertEquals(false, params.getParameterBoolean("flag"))
        assertNull(params.getParameterBoolean("missing"))
        params.setParameter("flag", null)
        assertNull(params.getParameter("flag"))
        // Removing returns the stored value "2.7".
        assertEquals("2.7", params.removeParameter("FLOOR"))
        assertNull(params.getParameter("floor"))
    }
}
