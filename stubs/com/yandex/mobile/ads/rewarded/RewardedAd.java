// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): a loaded rewarded ad.
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.internal.FullScreenAd;

public final class RewardedAd extends FullScreenAd {
    private RewardedAdEventListener listener;

    RewardedAd(AdRequest request) {
        super(request, "rewarded");
    }

    public void setAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    /** The display of FullScreenAd, with onRewarded before onAdDismissed. */
    public void show(Activity activity) {
        RewardedAdEventListener target = listener;
        // Every show here grants the reward, unlike the real SDK, which rewards only an ad watched
        // long enough.
        show(target, target == null ? null : () -> target.onRewarded(new Reward()));
    }
}
