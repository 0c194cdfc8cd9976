package com.velvovik.mediation.api

import com.velvovik.internal.mediation.AdUnit

/** Watches the units of a load: [source] is 1 for bidding and 2 for the waterfall. */
internal interface AdRequestListener {
    /**
     * Called once for each unit event; source tells bidding from the waterfall.
     */
    fun onUnitEvent(unit: AdUnit, source: Int)
}
