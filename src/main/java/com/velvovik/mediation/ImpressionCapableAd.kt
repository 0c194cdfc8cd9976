package com.velvovik.mediation

/** An ad whose impression the banner closes itself before the next banner loads in its place. */
interface ImpressionCapableAd {
    fun setCompleted(completed: Boolean)

    /**
     * The banner calls this itself before the next banner loads in its place.
     */
    fun completeImpression()
}
