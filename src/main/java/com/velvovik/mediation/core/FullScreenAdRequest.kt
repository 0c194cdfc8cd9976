package com.velvovik.mediation.core

/** A request for full-screen content. */
interface FullScreenAdRequest : MediationAdRequest {
    fun onAdLoaded(ad: ScreenAd)
}
