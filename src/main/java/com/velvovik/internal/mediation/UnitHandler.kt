package com.velvovik.internal.mediation

import com.velvovik.mediation.LogTagProvider

/** Runs a set of units for a LoadController and tells it the result of each. */
internal interface UnitHandler : LogTagProvider {
    fun getUnitCount(): Int

    /**
     * index runs from 0 until getUnitCount().
     */
    fun getUnit(index: Int): AdUnit

    /** [winner] of this handler won the load over [other] of the other handler. */
    fun onWon(winner: AdUnit, other: AdUnit?)

    /** The other handler's [winner] won the load. */
    fun onWinnerSelected(winner: AdUnit)

    /**
     * Reports each unit's result.
     */
    fun onUnitResult(unit: AdUnit, success: Boolean)
}
