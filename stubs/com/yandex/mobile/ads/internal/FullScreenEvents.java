// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): the display callbacks that
// the event listeners of the interstitial, rewarded and app-open ads share (stand-in internals).
package com.yandex.mobile.ads.internal;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;

public interface FullScreenEvents {
    void onAdShown();

    void onAdFailedToShow(AdError error);

    void onAdDismissed();

    void onAdClicked();

    void onAdImpression(ImpressionData data);
}
