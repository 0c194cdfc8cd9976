// Stand-in for the AppLovin MAX SDK (not on any registry): NativeAdViewTracker, the impression
// tracker of a rendered MAX native ad: it counts the impression, once, when the view is attached to
// a window (and marks the ad's impression flags): it looks right after it is made, and again at
// each checkImpression(); stop() stops it.
package com.applovin.impl.mediation.ads;

import com.applovin.impl.MaxNativeAdImpl;
import com.applovin.impl.sdk.CoreSdk;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

public final class NativeAdViewTracker {
    private final MaxNativeAdImpl ad;
    private final MaxNativeAdView view;
    private final NativeAdImpression.Listener listener;
    private boolean stopped;

    public NativeAdViewTracker(MaxNativeAdImpl ad, MaxNativeAdView view, NativeAdImpression.Listener listener, CoreSdk sdk) {
        this.ad = ad;
        this.view = view;
        this.listener = listener;
        CoreSdk.post(this::checkImpression);
    }

    public void stop() {
        stopped = true;
    }

    public void checkImpression() {
        if (stopped || !view.isAttachedToWindow()) return;
        if (ad.getImpressionCounted().compareAndSet(false, true)) {
            ad.getViewed().set(true);
            CoreSdk.post(() -> listener.onAdImpression(ad));
        }
    }
}
