// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): InterstitialAdLoader.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.internal.AdServer;

public final class InterstitialAdLoader {
    public InterstitialAdLoader(Context context) {
    }

    /** Posts onAdLoaded with a new ad for the request, or onAdFailedToLoad (see AdServer.load). */
    public void loadAd(AdRequest request, InterstitialAdLoadListener listener) {
        AdServer.load(request, listener::onAdFailedToLoad, () -> listener.onAdLoaded(new InterstitialAd(request)));
    }
}
