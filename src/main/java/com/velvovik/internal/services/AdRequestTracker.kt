package com.velvovik.internal.services

import com.velvovik.mediation.core.MediationBannerAdRequest

/** Counts the app's ad requests, so the configuration request can say which formats are in use. */
internal object AdRequestTracker {
    @JvmStatic
    fun trackRequest(store: RequestStore, key: String, casId: String) {
        // casId "demo" and key "inter" are counted under "demo_inter". requestedKeys strips the
        // "demo_" prefix again.
        val name = "${casId}_$key"
        // Adds one to the stored count. apply writes in the background.
        store.preferences.edit().putInt(name, store.preferences.getInt(name, 0) + 1).apply()
    }

    @JvmStatic
    fun trackBannerRequest(store: RequestStore, request: MediationBannerAdRequest) {
        // Each banner size type is counted under its own key.
        trackRequest(store, "${request.format.key}_${request.getSizeType()}", request.getCasId())
    }

    /** The format keys requested for [casId]. */
    @JvmStatic
    fun requestedKeys(store: RequestStore, casId: String): List<String> =
        store.preferences.all.keys.filter { it.startsWith("${casId}_") }.map { it.substring(casId.length + 1) }
}
