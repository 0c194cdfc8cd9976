package com.velvovik.sdk.android

import com.velvovik.sdk.R

/** Resource ids read by the consent factory. */
internal object ResourceIds {
    /** The same layout as AdLayouts.consentDialog. */
    @JvmField val consentDialogLayout = R.layout.cas_consent_dialog
}
