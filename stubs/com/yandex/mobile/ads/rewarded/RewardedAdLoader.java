// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): RewardedAdLoader.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.internal.AdServer;

public final class RewardedAdLoader {
    public RewardedAdLoader(Context context) {
    }

    /** Posts onAdLoaded with a new ad for the request, or onAdFailedToLoad (see AdServer.load). */
    public void loadAd(AdRequest request, RewardedAdLoadListener listener) {
        AdServer.load(request, listener::onAdFailedToLoad, () -> listener.onAdLoaded(new RewardedAd(request)));
    }
}
