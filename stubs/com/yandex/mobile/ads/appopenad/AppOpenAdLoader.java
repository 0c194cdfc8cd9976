// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): AppOpenAdLoader.
package com.yandex.mobile.ads.appopenad;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.internal.AdServer;

public final class AppOpenAdLoader {
    public AppOpenAdLoader(Context context) {
    }

    /** Posts onAdLoaded with a new ad for the request, or onAdFailedToLoad (see AdServer.load). */
    public void loadAd(AdRequest request, AppOpenAdLoadListener listener) {
        AdServer.load(request, listener::onAdFailedToLoad, () -> listener.onAdLoaded(new AppOpenAd(request)));
    }
}
