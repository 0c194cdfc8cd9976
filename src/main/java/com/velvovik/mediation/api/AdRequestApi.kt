package com.velvovik.mediation.api

import ads.AdError2

/** Waits for an adapter's initialization. */
interface AdRequestApi {
    fun onReady()

    /**
     * Carries the error that ended the adapter's initialization.
     */
    fun onFailed(error: AdError2)
}
