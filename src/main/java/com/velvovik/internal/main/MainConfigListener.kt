package com.velvovik.internal.main

/** Reads the main configuration each time a new one is applied. */
internal interface MainConfigListener {
    /**
     * Called with the adapter that owns the configuration just applied.
     */
    fun onMainConfigured(adapter: MainAdAdapter)
}
