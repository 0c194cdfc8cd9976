package com.velvovik.mediation

import ads.AdSize
import com.velvovik.internal.mediation.MediationUnitSettings

/** An adapter of the older kind that prepares its units, validates them and creates agents. */
internal interface ExtendedAdapter {
    fun prepareSettings(unit: MediationUnitSettings)

    fun validate(): String?

    fun handleTimeout()

    fun prepareBid(format: Int, unit: MediationUnitSettings, size: AdSize?)

    /**
     * Null when no agent is created. Only banner agents take a size; the full-screen ones do not.
     */
    fun createBannerAgent(unit: MediationUnitSettings, size: AdSize): AdapterAgent?

    fun createInterstitialAgent(unit: MediationUnitSettings): AdapterAgent?

    fun createRewardedAgent(unit: MediationUnitSettings): AdapterAgent?
}
