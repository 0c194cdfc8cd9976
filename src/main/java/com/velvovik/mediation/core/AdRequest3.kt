package com.velvovik.mediation.core

/** A request for full-screen content. */
interface AdRequest3 : MediationAdRequest {
    fun onAdLoaded(ad: ScreenAd)
}
