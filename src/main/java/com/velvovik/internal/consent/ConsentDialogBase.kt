package com.velvovik.internal.consent

import com.velvovik.internal.services.ServiceLocator

/**
 * A platform that shows the SDK's own dialog. Nothing is prepared, so run() goes straight to
 * show(), and the dialog ends the flow with a result through finishWithResult.
 */
internal abstract class ConsentDialogBase : ConsentPlatform() {

    override fun prepare() = show()

    abstract fun showDialog()

    /**
     * Ends the flow with a dialog result (see GdprConsentDialog). An accept or a decline is the
     * user's choice: it sets the consent state the adapters read (2 accepted, 1 declined) and the
     * flow ends as 3, obtained. Result 3, another dialog active, ends it as 13; 4 not required,
     * 5 unavailable and 10 failed are statuses already.
     */
    open fun finishWithResult(result: Int) {
        when (result) {
            // The numbers are swapped on purpose: result 1 (accept) stores state 2, and result 2
            // (decline) stores state 1. Dialog results and consent states use different numbering.
            1 -> ServiceLocator.privacy.consentState = 2
            2 -> ServiceLocator.privacy.consentState = 1
        }
        endWithStatus(when (result) {
            1, 2 -> 3
            3 -> 13
            else -> result
        })
    }
}
