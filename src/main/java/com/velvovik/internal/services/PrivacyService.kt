package com.velvovik.internal.services

import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainConfigListener
import com.velvovik.mediation.MediationPrivacy

/**
 * The user's privacy state. The regulation comes from the main configuration ("regulation":
 * "gdpr" or "ccpa"); the consent state from the consent flow.
 */
internal class PrivacyService : MediationPrivacy, MainConfigListener {
    override var consentState = 0
    override var regulation: String? = null
    @JvmField var coppa: Boolean? = null
    @JvmField var doNotSell: Boolean? = null

    override fun isRegulated(): Boolean = regulation == "gdpr"

    /** The user's answer in this process, else the one a consent platform stored (IAB strings). */
    override fun hasConsent(vendor: String): Boolean? = when (consentState) {
        // 1 is a refusal and 2 consent; any other state, 0 included, defers to the stored IAB
        // consent, which may be null.
        1 -> false
        2 -> true
        else -> iab.gdprConsent
    }

    /**
     * hasConsent ignores the vendor, so every network gets the same answer.
     */
    override fun getConsent(network: Int): Boolean? = hasConsent("")

    override fun getCoppa(): Boolean? = coppa

    override fun getDoNotSell(): Boolean? = doNotSell

    /** No consent is asked of a child (COPPA): the consent dialog then ends as unavailable. */
    fun isConsentDisabled(): Boolean = coppa == true

    override fun onMainConfigured(adapter: MainAdAdapter) {
        // optString gives "" when the key is missing, so regulation is then "" rather than null,
        // and isRegulated is false.
        regulation = adapter.config.optString("regulation")
    }

    /** The IAB values a consent platform stored, as the consent flow mirrors them. */
    private val iab get() = ServiceLocator.consentFlowManager.preferences

    val consentString: String? get() = iab.tcString

    val usPrivacyString: String? get() = iab.usPrivacyString

    val gppString: String? get() = iab.gppString

    /**
     * A new list is made on every read.
     */
    val gppSectionIds: List<Int>? get() = iab.gppSectionIds?.toList()
}
