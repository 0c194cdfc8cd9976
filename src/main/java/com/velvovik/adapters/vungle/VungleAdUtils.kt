package com.velvovik.adapters.vungle

import ads.AdError2
import com.vungle.ads.VungleError

/**
 * Before initialization is NOT_INITIALIZED, no ad to serve is no fill, a wrong app or placement id
 * is a configuration error (10); anything else keeps the SDK's message under code 0.
 */
internal fun VungleError.toAdError(): AdError2 = when (code) {
    VungleError.SDK_NOT_INITIALIZED -> AdError2.NOT_INITIALIZED
    VungleError.NO_SERVE -> AdError2.NO_FILL
    // Both id errors share code 10, so only the SDK's message tells them apart.
    VungleError.INVALID_APP_ID, VungleError.INVALID_PLACEMENT_ID -> AdError2(10, errorMessage)
    else -> AdError2(0, errorMessage)
}
