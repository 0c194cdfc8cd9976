// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): the answer to MobileAds.initialize.
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
