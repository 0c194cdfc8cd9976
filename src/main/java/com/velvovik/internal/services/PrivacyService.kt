package com.velvovik.internal.services

import android.content.Context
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

    override fun hasConsent(vendor: String): Boolean? = when (consentState) {
        1 -> false
        2 -> true
        else -> null
    }

    override fun getConsent(network: Int): Boolean? = hasConsent("")

    override fun getCoppa(): Boolean? = coppa

    override fun getDoNotSell(): Boolean? = doNotSell

    /** No consent is asked of a child (COPPA): the consent dialog then ends as unavailable. */
    fun isConsentDisabled(): Boolean = coppa == true

    override fun onMainConfigured(adapter: MainAdAdapter) {
        regulation = adapter.config.optString("regulation")
    }

    /** The IAB TCF consent string that a consent platform stored in the app's default preferences. */
    val consentString: String?
        get() = readIabString("IABTCF_TCString")

    /** The IAB US privacy string (CCPA) stored in the app's default preferences. */
    val usPrivacyString: String?
        get() = readIabString("IABUSPrivacy_String")

    /** The IAB Global Privacy Platform string stored in the app's default preferences. */
    val gppString: String?
        get() = readIabString("IABGPP_HDR_GppString")

    /** The GPP section ids that apply, stored as "2_6". */
    val gppSectionIds: List<Int>?
        get() = readIabString("IABGPP_GppSID")?.split('_')?.mapNotNull { it.trim().toIntOrNull() }

    /** A value of the app's default preferences, where the IAB frameworks keep theirs; null when empty. */
    private fun readIabString(key: String): String? {
        val context = ServiceLocator.contextService.getApplication() ?: return null
        return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            .getString(key, null)?.takeIf { it.isNotEmpty() }
    }
}
