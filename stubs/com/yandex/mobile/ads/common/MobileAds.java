// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): MobileAds, the SDK's entry.
package com.yandex.mobile.ads.common;

import android.content.Context;

import com.yandex.mobile.ads.internal.AdServer;

public final class MobileAds {
    private MobileAds() {
    }

    /** Initializes the SDK (it needs no key) and posts onInitializationCompleted on the main looper. */
    public static void initialize(Context context, InitializationListener listener) {
        AdServer.initialize();
        if (listener != null) AdServer.post(listener::onInitializationCompleted);
    }

    public static String getLibraryVersion() {
        // A fixed value here; the SDK reports its own version.
        return "7.0.0";
    }
}
