// Stand-in for the AppLovin MAX SDK (not on any registry): b_2, the impression tracker of a rendered
// MAX native ad: it counts the impression, once, when the view is attached to a window (and marks the
// ad's impression flags): it looks right after it is made, and again at each c(); a() stops it.
package com.applovin.impl.mediation.ads;

import com.applovin.impl.h3_2;
import com.applovin.impl.sdk.l_2;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

public final class b_2 {
    private final h3_2 ad;
    private final MaxNativeAdView view;
    private final a_2.a_3 listener;
    private boolean stopped;

    public b_2(h3_2 ad, MaxNativeAdView view, a_2.a_3 listener, l_2 sdk) {
        this.ad = ad;
        this.view = view;
        this.listener = listener;
        l_2.post(this::c);
    }

    public void a() {
        stopped = true;
    }

    public void c() {
        if (stopped || !view.isAttachedToWindow()) return;
        if (ad.y0().compareAndSet(false, true)) {
            ad.x0().set(true);
            l_2.post(() -> listener.onAdImpression(ad));
        }
    }
}
