package com.velvovik.mediation.core

/** Work that loads for the request it is given. */
interface LoaderWork : AdLoadResult {
    fun execute(request: MediationAdRequest)
}
