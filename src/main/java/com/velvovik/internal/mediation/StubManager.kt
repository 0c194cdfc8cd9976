/*
 * Manager without an SDK behind it: it always reports initialized, release does nothing, and
 * setCallback only stores the callback.
 */
package com.velvovik.internal.mediation

import ads.Manager
import ads.ManagerCallback
import com.velvovik.sdk.base.DataHolder

internal class StubManager(override val managerId: String) : Manager {
    val dataStore = DataHolder<Any>()
    var managerCallback: ManagerCallback? = null

    override val isInitialized: Boolean
        get() = true

    override fun release() = Unit

    override fun setCallback(callback: ManagerCallback?) {
        managerCallback = callback
    }
}
