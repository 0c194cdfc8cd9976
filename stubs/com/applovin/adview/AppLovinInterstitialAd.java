// Stand-in for the AppLovin SDK (not on any registry): AppLovinInterstitialAd, the full-screen view
// of a direct AppLovin ad. showAndRender posts adDisplayed, then adHidden, on the main looper.
package com.applovin.adview;

import com.applovin.impl.sdk.CoreSdk;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public final class AppLovinInterstitialAd {
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;

    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAd create() {
        return new AppLovinInterstitialAd();
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void showAndRender(final AppLovinAd ad) {
        final AppLovinAdDisplayListener listener = displayListener;
        if (listener == null) return;
        CoreSdk.post(() -> listener.adDisplayed(ad));
        CoreSdk.post(() -> listener.adHidden(ad));
    }
}
