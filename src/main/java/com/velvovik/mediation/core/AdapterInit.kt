/*
 * Adds to InitRequest what the initializer needs: app ID, error handling, retrying and the
 * network's unit settings.
 */
package com.velvovik.mediation.core

import ads.AdError2
import com.velvovik.internal.mediation.MediationUnitSettings

/** The initializer's side of an initialization. */
internal interface AdapterInit : InitRequest {
    fun resolveAppId(): String?

    fun handleError(error: AdError2)

    fun getAppIdValue(): String

    fun canRetry(): Boolean

    fun getUnitIterable(): Iterable<MediationUnitSettings>
}
