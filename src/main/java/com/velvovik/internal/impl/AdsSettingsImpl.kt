package com.velvovik.internal.impl

import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainConfigListener
import com.velvovik.internal.mediation.AdSourceRegistry
import com.velvovik.mediation.MediationSettings

/** The settings the app sets through the entry object. */
internal class AdsSettingsImpl : MediationSettings, MainConfigListener {
    override var debugMode = false
    /** A change reaches the initialized adapters. */
    override var isMutedByDefault = false
        set(value) {
            field = value
            AdSourceRegistry.setMuteAdSounds(value)
        }
    /**
     * Null until the app sets one.
     */
    @JvmField var userId: String? = null
    /**
     * Zero until set. MainAdAdapter treats 5 as autoload off.
     */
    @JvmField var loadingMode = 0

    override fun setUserId(userId: String) {
        this.userId = userId
    }

    override fun resolveLoadingMode(): Int = loadingMode

    /** The app's own settings win; the main configuration holds nothing for them. */
    override fun onMainConfigured(adapter: MainAdAdapter) = Unit
}
