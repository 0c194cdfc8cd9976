package com.velvovik.internal.services

import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainConfigListener
import com.velvovik.mediation.core.CoreAd
import java.util.WeakHashMap

/** Ads on screen whose impression is not yet complete, with the time they are given. */
internal class ImpressionService : MainConfigListener {
    /**
     * Weak keys: an ad no longer referenced elsewhere leaves the map without a release.
     */
    private val pending = WeakHashMap<CoreAd, Long>()

    fun put(ad: CoreAd, deadline: Long) {
        synchronized(pending) {
            pending[ad] = deadline
            // Counts every put, a repeated put of the same ad included; release does not lower it.
            ServiceLocator.impDepth++
        }
    }

    fun release(ad: CoreAd) {
        synchronized(pending) { pending.remove(ad) }
    }

    override fun onMainConfigured(adapter: MainAdAdapter) = Unit
}
