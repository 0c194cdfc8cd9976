// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): what the interstitial,
// rewarded and app-open ads share (stand-in internals): their ad info and their display.
package com.yandex.mobile.ads.internal;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdInfo;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.ImpressionData;

public abstract class FullScreenAd {
    private final AdRequest request;
    private final String adType;
    private final AdInfo adInfo;
    private boolean shown;

    protected FullScreenAd(AdRequest request, String adType) {
        this.request = request;
        this.adType = adType;
        adInfo = AdServer.newAdInfo(request);
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * The display: onAdShown, onAdImpression with the impression data, [ownStep] (may be null),
     * onAdDismissed, each posted on the main looper. An ad shows once: a second show posts
     * onAdFailedToShow. Without a listener the show tells nothing.
     */
    protected final void show(FullScreenEvents listener, Runnable ownStep) {
        if (listener == null) return;
        if (shown) {
            AdServer.post(() -> listener.onAdFailedToShow(new AdError("Ad has already been shown")));
            return;
        }
        shown = true;
        ImpressionData data = AdServer.impressionData(request, adType);
        AdServer.post(listener::onAdShown);
        AdServer.post(() -> listener.onAdImpression(data));
        if (ownStep != null) AdServer.post(ownStep);
        AdServer.post(listener::onAdDismissed);
    }
}
