// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): an image asset of a native ad.
package com.yandex.mobile.ads.nativeads;

import android.graphics.drawable.Drawable;

public final class NativeAdImage {
    private final Drawable drawable;

    NativeAdImage(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
