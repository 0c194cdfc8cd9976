/*
 * Interstitial screen ad that holds off the next show until a minimum interval has passed since
 * the last finished ad, with a remote setting taking priority over a configured value.
 */
package com.velvovik.internal.content.screen

import android.content.Context
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.core.CoreAd
import com.velvovik.sdk.AdFormat
import cas.SdkVersions
import kotlin.math.max

internal class InterstitialScreenAd(context: Context, casId: String) : ScreenAd(context, casId, AdFormat.INTERSTITIAL) {

    @JvmField
    var remoteMinInterval = -1

    // -1 falls back to the SDK default interval
    @JvmField
    var configuredInterval = -1

    override fun onAdsFinished(ad: CoreAd) {
        // The finish time is stored so getTimeout can measure the interval from it.
        lastFinishTime.set(System.currentTimeMillis())
        super.onAdsFinished(ad)
    }

    override fun getTimeout(): Int {
        var delay = ServiceLocator.minInterval
        // A remote value of 0 wins and disables the interval; otherwise configuredInterval is
        // used, then the SDK default.
        val impInterval = if (remoteMinInterval > -1) remoteMinInterval
        else if (configuredInterval != -1) configuredInterval
        else SdkVersions.defaultInterval

        if (impInterval > 0) {
            // Remaining wait in ms: with a 30 s interval and the last ad finished 12 s ago this is
            // 18000, which replaces delay if larger.
            val minInterval = impInterval * 1000L + lastFinishTime.get() - System.currentTimeMillis()
            if (minInterval > 0) {
                delay = max(delay, minInterval.toInt())
            }
        }
        return delay
    }

    override fun selectLoader(mainAdapter: MainAdAdapter) {
        super.selectLoader(mainAdapter)
        if (mainAdapter.isInitialized) {
            remoteMinInterval = mainAdapter.settingsHolder.minInterval
            if (remoteMinInterval > 0) {
                AdLog.log(this, "Min interval locked to $remoteMinInterval by remote configuration", 3)
            }
        }
    }
}
