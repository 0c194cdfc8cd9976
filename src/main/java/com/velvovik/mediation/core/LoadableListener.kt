package com.velvovik.mediation.core

/** A loader that tells whether its result is still to come. */
interface LoadableListener : AdLoadResult {
    var isPending: Boolean
}
