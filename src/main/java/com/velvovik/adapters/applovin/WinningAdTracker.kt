package com.velvovik.adapters.applovin

import com.applovin.impl.MaxAdImpl
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk

/**
 * MAX's record of the ad that a unit loaded and that waits for display: when this SDK's own ad won
 * the unit, the registry hands MAX's ad back, so that MAX does not account for it too.
 */
internal object WinningAdTracker {
    /**
     * Null when the ad has no MaxAdImpl behind it; then there is nothing to remove.
     */
    fun find(ad: MaxAd): MaxAdImpl? = ad.asAppLovinAd()

    fun remove(sdk: AppLovinSdk, ad: MaxAdImpl) = sdk.releaseAd(ad)
}
