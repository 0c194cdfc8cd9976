/*
 * Keeps an in-memory copy of the IAB consent keys (TCF, US privacy and GPP) from the app's default
 * SharedPreferences and derives one opt-in answer from them. attach registers the change listener
 * and replays every key already stored, and onSharedPreferenceChanged then updates one field per
 * key. gdprConsent reads the GPP sections first and falls back to the US privacy string. Only the
 * GPP answer is cached, until the GPP string or the section ids change.
 */
package com.velvovik.internal.consent

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Base64
import android.util.Log
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog

internal class ConsentPreferences : SharedPreferences.OnSharedPreferenceChangeListener {

    var purposeConsents: String? = null
        private set

    var purposeLegitimateInterests: String? = null
        private set

    var tcString: String? = null
        private set

    var usPrivacyString: String? = null
        private set

    var policyVersion: Int = 0
        private set

    var cmpSdkVersion: Int = 0
        private set

    var cmpSdkId: Int = 0
        private set

    /**
     * Null when the key is absent or holds a negative value.
     */
    var gdprApplies: Boolean? = null
        private set

    var gppString: String? = null
        private set

    /**
     * Parsed from an underscore-separated list with non-numeric parts dropped, so "7_x_8" gives
     * [7, 8].
     */
    var gppSectionIds: IntArray? = null
        private set

    private var cachedGdprConsent: Boolean? = null

    val gdprConsent: Boolean?
        get() {
            // Only an answer derived from GPP is cached. The US privacy fallback is recomputed on
            // every read, and the cache is cleared when the GPP string or its section ids change.
            cachedGdprConsent?.let { return it }
            readGppFlag()?.let {
                cachedGdprConsent = it
                return it
            }
            // Falls back to the third character of the US privacy string, the opt-out of sale: Y
            // (opted out) gives false, N gives true. A string shorter than three characters, or any
            // other character, gives null.
            val usPrivacy = usPrivacyString ?: return null
            return when (usPrivacy.getOrNull(2)) {
                '\u0059' -> false
                '\u004e' -> true
                else -> null
            }
        }

    /**
     * The string must begin with "DB" and is split on "~". Part 0 is skipped, so section id i
     * pairs with part i + 1: with ids [7, 8], id 7 reads part 1 and id 8 reads part 2. The first
     * id that gives an answer wins, and a missing part is skipped.
     */
    private fun readGppFlag(): Boolean? {
        val encoded = gppString ?: return null
        val sectionIds = gppSectionIds ?: return null
        if (!encoded.startsWith("DB")) return null
        val sections = encoded.split("~")
        for (i in sectionIds.indices) {
            val sectionId = sectionIds[i]
            val section = sections.getOrNull(i + 1) ?: continue
            val result = readSectionFlag(sectionId, section)
            if (result != null) return result
        }
        return null
    }

    // A set bit at bitOffset means opt-out, a set bit right after it means opt-in.
    private fun readSectionFlag(sectionId: Int, encoded: String): Boolean? {
        // Section ids not listed give null without any decoding.
        val bitOffset = when (sectionId) {
            7 -> 18
            11, 18 -> 14
            8, 9, 10, 12, 13, 14, 15, 16, 17, 19, 20, 21, 22, 23 -> 12
            else -> return null
        }
        // Converts the URL-safe alphabet to standard Base64 before decoding. Undecodable input
        // gives null instead of throwing.
        val bytes = try {
            Base64.decode(
                encoded.replace('-', '+').replace('_', '/'),
                Base64.NO_WRAP
            )
        } catch (e: Exception) {
            return null
        }
        // Bits count from the most significant bit of byte 0. For offset 12, the opt-out bit is in
        // byte 1 at shift 3 and bit 13 is in byte 1 at shift 2. For offset 18, they are in byte 2
        // at shifts 5 and 4. A section too short for a bit treats it as unset.
        if (bitOffset / 8 < bytes.size) {
            val byte = bytes[bitOffset / 8]
            // Masking with 1 after the shift drops the sign bits that toInt adds to negative
            // bytes.
            val value = byte.toInt() shr (7 - bitOffset % 8) and 1
            // Opt-out is checked first, so when both bits are set the answer is false.
            if (value == 1) return false
        }
        if ((bitOffset + 1) / 8 < bytes.size) {
            val byte = bytes[(bitOffset + 1) / 8]
            val value = byte.toInt() shr (7 - (bitOffset + 1) % 8) and 1
            if (value == 1) return true
        }
        return null
    }

    /**
     * Clears the cached answer first, because the section ids decide which part of the GPP string
     * is read. An absent key clears the ids.
     */
    fun readGppSections(preferences: SharedPreferences) {
        val value = preferences.getString("IABGPP_GppSID", null)
        cachedGdprConsent = null
        gppSectionIds = if (value != null) {
            logDebug("IABGPP_GppSID", value)
            value.split('_').mapNotNull { it.toIntOrNull() }.toIntArray()
        } else null
    }

    /**
     * Mirrors the app's default SharedPreferences, where consent platforms write the IAB keys: the
     * keys there now are read, and later changes follow through the change callback.
     */
    fun attach(context: Context) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        preferences.registerOnSharedPreferenceChangeListener(this)
        // The listener is registered before the replay, and the replay fills every field from the
        // values already stored.
        for (key in preferences.all.keys) {
            onSharedPreferenceChanged(preferences, key)
        }
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        // A null key signals that the preferences were cleared. The TCF and US privacy fields
        // reset, while the GPP fields and the cached answer stay as they are.
        if (key == null) {
            purposeConsents = null
            purposeLegitimateInterests = null
            tcString = null
            usPrivacyString = null
            policyVersion = 0
            cmpSdkVersion = 0
            cmpSdkId = 0
            gdprApplies = null
            return
        }

        // Keys without the IAB prefix, and IAB keys not listed below, are ignored.
        if (!key.startsWith("IAB")) return
        when(key) {
            "IABUSPrivacy_String" -> {
                usPrivacyString = preferences.getString(key, null)
                logDebug(key, usPrivacyString)
            }
            "IABTCF_TCString" -> {
                tcString = preferences.getString(key, null)
                logDebug(key, tcString)
            }
            "IABTCF_PurposeConsents" -> {
                purposeConsents = preferences.getString(key, null)
                logDebug(key, purposeConsents)
            }
            "IABTCF_PurposeLegitimateInterests" -> {
                purposeLegitimateInterests = preferences.getString(key, null)
                logDebug(key, purposeLegitimateInterests)
            }
            "IABTCF_PolicyVersion" -> {
                policyVersion = preferences.getInt(key, 0)
                logDebug(key, policyVersion)
            }
            "IABTCF_CmpSdkVersion" -> {
                cmpSdkVersion = preferences.getInt(key, 0)
                logDebug(key, cmpSdkVersion)
            }
            "IABTCF_CmpSdkID" -> {
                cmpSdkId = preferences.getInt(key, 0)
                logDebug(key, cmpSdkId)
            }
            "IABTCF_gdprApplies" -> {
                // An absent key reads as -1 and gives null. A stored 1 gives true and 0 gives
                // false.
                val value = preferences.getInt(key, -1)
                gdprApplies = if (value >= 0) value == 1 else null
                logDebug(key, gdprApplies)
            }
            "IABGPP_HDR_GppString" -> {
                gppString = preferences.getString(key, null)
                cachedGdprConsent = null
                logDebug(key, gppString)
            }
            "IABGPP_GppSID" -> readGppSections(preferences)
        }
    }

    companion object {
        /**
         * Maps a CMP SDK id to a display name. Ids not listed give "Unknown Id: " plus the number,
         * so 4 gives "Unknown Id: 4".
         */
        fun getCmpName(cmpSdkId: Int): String {
            return when(cmpSdkId) {
                2 -> "SFBX"
                3 -> "Liveramp"
                5 -> "Usercentrics"
                6 -> "Sourcepoint Dialogue"
                7 -> "Didomi"
                10 -> "Quantcast Choices"
                21 -> "Traffective"
                28 -> "Onetrust / Cookiepro"
                31 -> "Consentmanager"
                35 -> "BurdaForward GmbH"
                76 -> "Sibbo"
                90 -> "Commanders Act"
                123 -> "Iubenda"
                171 -> "Viber Media"
                300 -> "Google UMP"
                303 -> "Impala"
                306 -> "mobile.de"
                309 -> "Kleinanzeigen"
                318 -> "Seven.One Entertainment"
                348 -> "Outfit7"
                397 -> "Autoscout24"
                else -> "Unknown Id: $cmpSdkId"
            }
        }

        /**
         * Logs each read value only in debug mode, at verbose level under the consent flow tag.
         */
        private fun logDebug(key: String, value: Any?) {
            if (ServiceLocator.isDebugMode()) {
                AdLog.log(ServiceLocator.consentFlowManager, "(D) $key: $value", Log.VERBOSE)
            }
        }
    }
}
