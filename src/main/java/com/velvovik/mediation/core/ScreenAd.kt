/*
 * Full-screen content that shows itself and reports to the given listener.
 */
package com.velvovik.mediation.core

import com.velvovik.mediation.api.MediationAdListener

/** Loaded full-screen content. */
interface ScreenAd : CoreAd {
    fun showScreen(listener: MediationAdListener)
}
