/*
 * Placeholder MediationAdapter that never becomes initialized. Its config carries error code 0,
 * initAds does nothing, and getActivityClass always throws ClassNotFoundException.
 */
package com.velvovik.internal.mediation

import ads.AdError2
import com.velvovik.mediation.core.InitRequest
import com.velvovik.mediation.core.MediationAdapter

internal object NullAdapter : MediationAdapter() {

    init {
        config.error = AdError2(0, "Adapter is not valid")
    }

    override fun isInitialized() = false

    override fun getActivityClass(): Class<out Any> {
        throw ClassNotFoundException()
    }

    override fun getSDKVersion() = "1.0.0"

    override fun getAdapterVersion() = "1.0.0.0"

    override fun initAds(request: InitRequest) {
        // Do nothing
    }
}
