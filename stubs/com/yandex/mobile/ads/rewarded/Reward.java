// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): the reward a rewarded ad
// gives at the end of its display (the adapter reads nothing of it).
package com.yandex.mobile.ads.rewarded;

public final class Reward {
    Reward() {
    }
}
