// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): a loaded interstitial ad.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.internal.FullScreenAd;

public final class InterstitialAd extends FullScreenAd {
    private InterstitialAdEventListener listener;

    InterstitialAd(AdRequest request) {
        super(request, "interstitial");
    }

    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        // Ignores the activity; the SDK shows the ad in it.
        show(listener, null);
    }
}
