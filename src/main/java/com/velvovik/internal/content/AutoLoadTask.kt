package com.velvovik.internal.content

import java.lang.ref.WeakReference

/** Loads again automatically, unless the loader is gone by then. */
internal class AutoLoadTask(private val loader: WeakReference<AdContentLoader>) : Runnable {
    /**
     * The weak reference keeps this posted task from holding the loader alive while it waits.
     */
    override fun run() {
        loader.get()?.loadAd(null, 1)
    }
}
