package com.velvovik.internal.services

import com.velvovik.internal.content.screen.ScreenAd
import java.lang.ref.WeakReference

/** The screen ads that show themselves, and until when a new screen ad is held back. */
internal class ScreenHistory {
    @JvmField val lock = Any()
    @JvmField var blockUntil = 0L
    /**
     * Weak references: an ad held only here can be collected, so an entry may read null.
     */
    @JvmField val renderers = ArrayDeque<WeakReference<ScreenAd>>()
}
