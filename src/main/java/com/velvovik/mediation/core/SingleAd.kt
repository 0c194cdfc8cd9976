package com.velvovik.mediation.core

/** An ad instance that only one presentation may use at a time. */
interface SingleAd : CoreAd {
    /**
     * True while a presentation holds the ad; no other presentation may take it then.
     */
    fun isInUse(): Boolean
}
