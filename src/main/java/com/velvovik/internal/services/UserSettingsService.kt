package com.velvovik.internal.services

import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainConfigListener

/** Settings the remote configuration imposes on the app's ads. */
internal class UserSettingsService : MainConfigListener {
    /** The minimum seconds between interstitial impressions, -1 when not set. */
    @JvmField var minInterval = -1

    /** The seconds between two banners of a banner view, -1 when not set. */
    @JvmField var refreshInterval = -1

    override fun onMainConfigured(adapter: MainAdAdapter) {
        // A key missing from the config sets -1 again, so a later config without it clears a value
        // an earlier config set.
        minInterval = adapter.config.optInt("minInterval", -1)
        refreshInterval = adapter.config.optInt("refreshInterval", -1)
    }
}
