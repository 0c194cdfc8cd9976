package com.velvovik.sdk.android

import com.velvovik.sdk.R

/** The SDK's layouts. */
internal object AdLayouts {
    @JvmField val consentDialog = R.layout.cas_consent_dialog
}
