package com.velvovik.mediation

/** The user's privacy choices and the regulation that applies. */
interface MediationPrivacy {
    /** 0 unknown, 1 the user declined, 2 the user accepted. */
    val consentState: Int

    /** The regulation that applies: "gdpr", "ccpa" or null. */
    val regulation: String?

    fun isRegulated(): Boolean

    /** Consent for a vendor, "" for the user's general choice; null when unknown. */
    fun hasConsent(vendor: String): Boolean?

    fun getConsent(network: Int): Boolean?

    fun getCoppa(): Boolean?

    fun getDoNotSell(): Boolean?
}
