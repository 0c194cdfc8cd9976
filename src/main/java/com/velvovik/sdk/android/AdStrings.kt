/*
 * Holds the resource id of the CCPA decline text.
 */
package com.velvovik.sdk.android

import com.velvovik.sdk.R

/** The SDK's strings. */
internal object AdStrings {
    @JvmField val ccpaDeclineText = R.string.ccpa_decline_text
}
