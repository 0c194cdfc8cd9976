package com.velvovik.mediation.core

/** Work that loads for the request it is given. */
interface LoaderWork : AdListener2 {
    fun execute(request: MediationAdRequest)
}
