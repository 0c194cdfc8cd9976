package com.velvovik.mediation

/** The app's settings; adapters read them. */
interface MediationSettings {
    var debugMode: Boolean

    /** Whether ad sounds start muted. */
    var isMutedByDefault: Boolean

    /**
     * isDebug and isMuted only read the properties, so setting a property changes what they
     * return.
     */
    fun isDebug(): Boolean = debugMode

    fun isMuted(): Boolean = isMutedByDefault

    fun setUserId(userId: String)

    /** The loading mode; 5 turns automatic loading off. */
    fun resolveLoadingMode(): Int
}
