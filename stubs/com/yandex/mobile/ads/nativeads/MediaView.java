// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): the view that a bound native
// ad draws its media into.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.widget.FrameLayout;

public final class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
