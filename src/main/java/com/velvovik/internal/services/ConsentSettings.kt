package com.velvovik.internal.services

/** How the consent flow's outcome reads against the privacy state (see ConsentFlowManager). */
internal class ConsentSettings {

    /**
     * True when a regulation applies, so consent would be needed: a flow that runs no dialog
     * (consentPlatform 0) then reports 5, unavailable, rather than 4, not required.
     */
    fun isUnavailable(): Boolean {
        val privacy = ServiceLocator.privacy
        // isRegulated is true only for "gdpr", so "ccpa" is checked here as well; any other
        // regulation, or none, is not unavailable.
        return privacy.isRegulated() || privacy.regulation == "ccpa"
    }

    /**
     * The status a flow ends with: a failure (10 and above) reads as 3, obtained, when the user's
     * choice is already known; any other status stays as it is.
     */
    fun resolveStatus(status: Int): Int =
        if (status >= 10 && ServiceLocator.privacy.consentState != 0) 3 else status

    /** Retrying a platform after a connection error is pointless while the device has no connection. */
    fun isRetryDisabled(): Boolean = !ServiceLocator.connectivity.isConnected
}
