package com.velvovik.internal.services

import android.content.Context
import android.telephony.TelephonyManager
import com.velvovik.internal.JsonWriter
import java.util.Locale
import java.util.TimeZone

/** Where the device is, as far as it tells without a location permission: its country and time zone. */
internal class GeoProvider {
    /**
     * The ISO 3166-1 alpha-2 code of the country, upper case: that of the mobile network, else that of
     * the SIM, else that of the locale; null when none is known.
     */
    val countryCode: String?
        get() {
            // Without an application there is no telephony, and the locale's country is used.
            val telephony = ServiceLocator.contextService.getApplication()
                ?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            val code = telephony?.networkCountryIso?.takeIf { it.isNotEmpty() }
                ?: telephony?.simCountryIso?.takeIf { it.isNotEmpty() }
                ?: Locale.getDefault().country
            // The locale's country may be empty or a three-digit region code; only two-letter
            // codes are kept, e.g. "us" becomes "US".
            return code.takeIf { it.length == 2 }?.uppercase(Locale.US)
        }

    /**
     * Writes the fields of an OpenRTB geo object: the country as ISO 3166-1 alpha-3, when known, and
     * the offset of local time from UTC in minutes.
     */
    fun writeTo(writer: JsonWriter) {
        val country = countryCode?.let {
            try {
                // "DE" gives "DEU"; a code with no alpha-3 equivalent throws, and the country is
                // left out.
                Locale("", it).isO3Country
            } catch (e: Exception) {
                null
            }
        }
        if (!country.isNullOrEmpty()) {
            writer.name("country").value(country)
        }
        // The current offset, daylight saving included: +5:30 is 19800000 ms, which is 330
        // minutes.
        writer.name("utcoffset").value(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000)
    }
}
