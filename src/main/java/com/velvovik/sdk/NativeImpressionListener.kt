package com.velvovik.sdk

import ads.ImpressionData

/** Told of each paid impression of an ad. */
fun interface NativeImpressionListener {
    /**
     * A fun interface, so Kotlin callers may pass a lambda.
     */
    fun onImpression(impression: ImpressionData)
}
