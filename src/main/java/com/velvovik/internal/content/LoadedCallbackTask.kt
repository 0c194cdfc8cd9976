package com.velvovik.internal.content

import com.velvovik.mediation.core.CoreAd
import java.lang.ref.WeakReference

/** Binds a loaded ad to its loader, unless the loader is gone by then. */
internal class LoadedCallbackTask(
    private val loader: WeakReference<AdContentLoader>,
    private val ad: CoreAd
) : Runnable {
    override fun run() {
        loader.get()?.bindLoadedAd(ad)
    }
}
