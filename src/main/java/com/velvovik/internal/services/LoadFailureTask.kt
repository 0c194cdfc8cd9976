package com.velvovik.internal.services

import ads.AdError2
import com.velvovik.internal.main.MainAdSettings
import com.velvovik.internal.mediation.MediationUnitSettings
import com.velvovik.mediation.AdLog
import com.velvovik.sdk.AdFormat

/**
 * Reports a loader that failed with a fault of its own ([mode] 4 a core configuration, 8 a bid,
 * 16 an exception): it is excluded from the selection of [format], or sits out a penalty in the
 * format's bidding or waterfall, so the next load picks another.
 */
internal class LoadFailureTask(
    private val mode: Int,
    private val casId: String,
    private val format: AdFormat,
    private val unit: MediationUnitSettings,
    private val error: AdError2
) : Runnable {
    override fun run() {
        AdLog.log(ServiceLocator, "${unit.getIdentifier()} excluded from ${format.label} loads [mode $mode]: $error", 5)
        // When no adapter has this CAS ID, the failure is only logged.
        val adapter = MainAdSettings.findAdapter(casId) ?: return
        adapter.unitManager.excludeUnit(format, unit)
        // A bid or waterfall unit sits out its penalty instead, as the selection does not hold it.
        val mediator = adapter.adsByFormat[format.index] ?: return
        for (handler in arrayOf(mediator.bidding, mediator.waterfall)) {
            for (i in 0 until handler.getUnitCount()) {
                // Units match by identity of their settings; every match in both bidding and
                // waterfall gets the error.
                handler.getUnit(i).takeIf { it.settings === unit }?.applyError(error, true)
            }
        }
    }
}
