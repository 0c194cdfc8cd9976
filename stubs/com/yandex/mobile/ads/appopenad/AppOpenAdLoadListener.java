// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): the answer to the load of an app-open ad.
package com.yandex.mobile.ads.appopenad;

import com.yandex.mobile.ads.common.AdRequestError;

public interface AppOpenAdLoadListener {
    void onAdLoaded(AppOpenAd ad);

    void onAdFailedToLoad(AdRequestError error);
}
