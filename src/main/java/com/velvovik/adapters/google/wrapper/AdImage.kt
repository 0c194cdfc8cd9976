package com.velvovik.adapters.google.wrapper

import android.graphics.drawable.Drawable
import android.net.Uri
import com.google.android.gms.ads.nativead.NativeAd

/** An image of this SDK's native ad, as Google's mediation takes it. */
class AdImage(private val imageUri: Uri?, private val image: Drawable?, private val imageScale: Double) : NativeAd.Image() {
    /**
     * Values are returned exactly as given; a null drawable or URI passes through unchanged.
     */
    override fun getDrawable(): Drawable? = image

    override fun getUri(): Uri? = imageUri

    override fun getScale(): Double = imageScale
}
