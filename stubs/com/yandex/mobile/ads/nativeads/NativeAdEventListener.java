// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): the callbacks of a bound native ad.
package com.yandex.mobile.ads.nativeads;

import com.yandex.mobile.ads.common.ImpressionData;

public interface NativeAdEventListener {
    void onAdClicked();

    void onImpression(ImpressionData data);
}
