package com.velvovik.internal.services

import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainConfigListener

/** The CAS ID of a main adapter and where its configuration came from. */
internal class CasIdInfo(@JvmField val casId: String) : MainConfigListener {
    @JvmField var origin: String? = null

    /**
     * Stays null until the adapter's main configuration arrives.
     */
    override fun onMainConfigured(adapter: MainAdAdapter) {
        origin = adapter.remoteConfig.origin
    }
}
