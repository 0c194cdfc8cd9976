package com.velvovik.mediation.core

/** A loader that starts on the UI thread once the request is ready. */
interface MediationAdLoader : AdLoadResult {
    fun load(request: MediationAdRequest)
}
