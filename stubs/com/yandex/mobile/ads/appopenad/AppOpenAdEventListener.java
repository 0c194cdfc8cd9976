// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): the display callbacks of an
// app-open ad.
package com.yandex.mobile.ads.appopenad;

import com.yandex.mobile.ads.internal.FullScreenEvents;

public interface AppOpenAdEventListener extends FullScreenEvents {
}
