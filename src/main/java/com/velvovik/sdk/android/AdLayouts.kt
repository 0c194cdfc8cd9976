package com.velvovik.sdk.android

import com.velvovik.sdk.R

/** The SDK's layouts. */
internal object AdLayouts {
    /**
     * The same resource that ResourceIds.consentDialogLayout reads for the consent factory.
     */
    @JvmField val consentDialog = R.layout.cas_consent_dialog

    // The native ad templates, by height: SMALL below 50 dp, MEDIUM to 199 dp, the LARGE ones above.
    @JvmField val SMALL = R.layout.cas_native_small
    @JvmField val MEDIUM = R.layout.cas_native_medium
    @JvmField val LARGE = R.layout.cas_native_large
    @JvmField val LARGE_TALL = R.layout.cas_native_large_tall
    @JvmField val LARGE_WIDE = R.layout.cas_native_large_wide
}
