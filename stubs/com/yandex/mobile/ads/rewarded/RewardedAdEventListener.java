// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): the display callbacks of a
// rewarded ad, with its reward.
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.internal.FullScreenEvents;

public interface RewardedAdEventListener extends FullScreenEvents {
    void onRewarded(Reward reward);
}
