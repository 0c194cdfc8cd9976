package com.velvovik.mediation.api

import ads.AdError2
import com.velvovik.mediation.LogTagProvider
import com.velvovik.mediation.core.AdListener2
import com.velvovik.mediation.core.AdRequest2
import com.velvovik.mediation.core.CoreAd

/** Receives the result of a request. */
interface LoadCallback : LogTagProvider {
    fun setLoadedAd(request: AdRequest2, listener: AdListener2?)

    fun onAdLoaded(request: AdRequest2, ad: CoreAd)

    fun onLoadFailed(request: AdRequest2, error: AdError2)
}
