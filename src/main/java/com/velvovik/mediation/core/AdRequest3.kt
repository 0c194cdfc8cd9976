package com.velvovik.mediation.core

/** A request for full-screen content. */
interface AdRequest3 : AdRequest2 {
    fun onAdLoaded(ad: ScreenAd)
}
