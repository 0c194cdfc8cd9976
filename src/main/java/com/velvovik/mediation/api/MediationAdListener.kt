package com.velvovik.mediation.api

import android.app.Activity
import ads.AdError2
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.LogTagProvider
import com.velvovik.mediation.core.CoreAd
import com.velvovik.sdk.AdFormat

/** Receives the events of a loaded ad while it is shown. */
interface MediationAdListener : LogTagProvider {
    val contextService: ContextService
    val format: AdFormat
    val placement: String?

    /** The custom data of a rewarded ad's server-side verification; the app sets none in this build. */
    val customData: String?
        get() = null

    /**
     * Null when no activity can show the ad; MediationNativeAd.showScreen then shows nothing.
     */
    fun getActivity(ad: CoreAd): Activity?

    fun getSourceName(): String?

    fun onShown(ad: CoreAd)

    fun onAdImpression(ad: CoreAd)

    fun onAdHidden(ad: CoreAd)

    fun onAdDismissed(ad: CoreAd)

    fun onAdExpired(ad: CoreAd)

    fun onAdClicked(ad: CoreAd)

    fun failAd(ad: CoreAd, error: AdError2)

    /**
     * Empty by default, so a listener that grants no reward can leave it.
     */
    fun onRewardEarned(ad: CoreAd) {}

    /**
     * These older names forward to the current callbacks, so an implementation overrides only the
     * current ones.
     */
    fun onAdOpened(ad: CoreAd) = onShown(ad)

    fun onAdClosed(ad: CoreAd) = onAdDismissed(ad)

    fun onAdError(ad: CoreAd, error: AdError2) = failAd(ad, error)

    fun onAdRewarded(ad: CoreAd) = onRewardEarned(ad)
}
