// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): NativeAdLoader.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.internal.AdServer;

public final class NativeAdLoader {
    public NativeAdLoader(Context context) {
    }

    /** Posts onAdLoaded with a new native ad for the request, or onAdFailedToLoad (see AdServer.load). */
    public void loadAd(AdRequest request, NativeAdLoadListener listener) {
        AdServer.load(request, listener::onAdFailedToLoad, () -> listener.onAdLoaded(new NativeAd(request)));
    }
}
