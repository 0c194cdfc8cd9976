/*
 * Maps Yso's action errors: three get fixed codes, and any other error becomes code 0 with the
 * enum constant's name as its message.
 */
package com.velvovik.adapters.ysonetwork

import ads.AdError2
import com.ysocorp.ysonetwork.enums.YNEnumActionError

/** The SDK's errors for Yso's load results. */
internal object YsoErrors {
    fun casErrorFromYso(error: YNEnumActionError): AdError2 = when (error) {
        YNEnumActionError.NotInitialized -> AdError2.NOT_INITIALIZED
        YNEnumActionError.InvalidKey -> AdError2(10, "Invalid placement key")
        YNEnumActionError.InvalidBid -> AdError2(3, "Invalid bid response")
        else -> AdError2(0, error.name)
    }
}
