// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): the view that holds the
// asset views of a bound native ad.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }
}
