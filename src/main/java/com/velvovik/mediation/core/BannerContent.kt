/*
 * Banner content builds its view per request and reports its events to the listener.
 */
package com.velvovik.mediation.core

import android.view.View
import com.velvovik.mediation.api.MediationAdListener

/** Loaded banner content. */
interface BannerContent : CoreAd {
    fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View
}
