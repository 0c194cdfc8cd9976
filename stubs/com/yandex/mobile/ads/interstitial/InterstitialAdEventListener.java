// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): the display callbacks of an
// interstitial ad.
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.internal.FullScreenEvents;

public interface InterstitialAdEventListener extends FullScreenEvents {
}
