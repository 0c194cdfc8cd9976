// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): a loaded app-open ad.
package com.yandex.mobile.ads.appopenad;

import android.app.Activity;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.internal.FullScreenAd;

public final class AppOpenAd extends FullScreenAd {
    private AppOpenAdEventListener listener;

    AppOpenAd(AdRequest request) {
        super(request, "appopenad");
    }

    public void setAdEventListener(AppOpenAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        // Ignores the activity; the SDK shows the ad in it.
        show(listener, null);
    }
}
