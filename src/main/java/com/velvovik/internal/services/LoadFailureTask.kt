package com.velvovik.internal.services

import ads.AdError2
import com.velvovik.internal.main.MainAdSettings
import com.velvovik.internal.mediation.MediationUnitSettings
import com.velvovik.mediation.AdLog
import com.velvovik.sdk.AdFormat

/**
 * Reports a loader that failed with a fault of its own ([mode] 4 a core configuration, 8 a bid,
 * 16 an exception): it is excluded from the selection of [format], so the next load picks another.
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
        MainAdSettings.findAdapter(casId)?.unitManager?.excludeUnit(format, unit)
    }
}
