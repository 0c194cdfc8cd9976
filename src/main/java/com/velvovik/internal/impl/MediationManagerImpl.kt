package com.velvovik.internal.impl

import android.content.Context
import ads.Manager
import ads.ManagerCallback
import com.velvovik.internal.content.screen.InterstitialScreenAd
import com.velvovik.internal.content.screen.RewardedScreenAd
import com.velvovik.internal.main.MainAdSettings

/**
 * The manager of one CAS ID, with its interstitial and rewarded ads. [flags] bit 2 turns autoload
 * of interstitials on, bit 4 that of rewarded ads.
 */
internal class MediationManagerImpl(context: Context, @JvmField val casId: String, @JvmField val flags: Int) : Manager {
    /**
     * The application context is used when there is one, so the lazily built ads do not hold an
     * activity.
     */
    private val appContext = context.applicationContext ?: context
    @JvmField var callback: ManagerCallback? = null

    val interstitial: InterstitialScreenAd by lazy { InterstitialScreenAd(appContext, casId) }
    val rewarded: RewardedScreenAd by lazy { RewardedScreenAd(appContext, casId) }

    override val managerId: String
        get() = casId

    override val isInitialized: Boolean
        get() = MainAdSettings.findAdapter(casId)?.isInitialized() == true

    override fun release() {
        interstitial.destroyInstance()
        rewarded.destroyInstance()
    }

    override fun setCallback(callback: ManagerCallback?) {
        this.callback = callback
    }
}
