package com.velvovik.sdk.nativead

import android.content.Context
import com.velvovik.internal.content.nativead.NativeAdContentLoader

/** Loads the native ads of [casId] through its waterfall, one for each [loadAd], and tells [callback]. */
class NativeAdLoader(context: Context, casId: String, callback: NativeAdCallback) {
    private val content = NativeAdContentLoader(context, casId, callback)

    fun loadAd() = content.loadAd(null, 0)
}
