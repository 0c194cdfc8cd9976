package com.velvovik.internal.content

import com.velvovik.mediation.core.CoreAd
import java.lang.ref.WeakReference

/**
 * Binds a loaded ad to its loader, unless the loader is gone by then; from then on no load is
 * pending, so the loader may load again.
 */
internal class LoadedCallbackTask(
    private val loader: WeakReference<AdContentLoader>,
    private val ad: CoreAd
) : Runnable {
    override fun run() {
        val loader = loader.get() ?: return
        // The flag is cleared before binding, so a load started from bindLoadedAd is not taken as
        // still pending.
        loader.loaded = false
        loader.bindLoadedAd(ad)
    }
}
