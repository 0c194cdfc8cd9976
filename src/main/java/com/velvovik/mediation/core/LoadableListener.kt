package com.velvovik.mediation.core

/** A loader that tells whether its result is still to come. */
interface LoadableListener : AdListener2 {
    var isPending: Boolean
}
