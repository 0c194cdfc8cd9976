package com.velvovik.sdk.android

import com.velvovik.sdk.R

/** The ids of the views the SDK looks up in its layouts. */
internal object AdResourceIds {
    @JvmField val messageText = R.id.cas_consent_message
    @JvmField val acceptButton = R.id.cas_consent_accept
    @JvmField val declineButton = R.id.cas_consent_decline
    @JvmField val benefitsContainer = R.id.cas_consent_benefits
}
