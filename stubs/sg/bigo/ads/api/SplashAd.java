// Stand-in for the Bigo Ads SDK (not on any registry): SplashAd, a loaded full-screen splash ad
// carrying the app logo and name it was requested with.
package sg.bigo.ads.api;

import android.content.Context;

public final class SplashAd extends Ad {
    // The splash screen's app branding from the request; this stand-in draws no screen.
    private final int appLogo;
    private final String appName;
    private SplashAdInteractionListener listener;

    SplashAd(String slotId, String bid, int appLogo, String appName) {
        super(slotId, bid);
        this.appLogo = appLogo;
        this.appName = appName;
    }

    public void setAdInteractionListener(SplashAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Posts onAdOpened, onAdImpression, onAdSkipped (the user leaves the splash), onAdClosed;
     * onAdError if destroyed or expired.
     */
    public void show(Context context) {
        final SplashAdInteractionListener target = listener;
        showFullScreen(target, target == null ? null : target::onAdSkipped);
    }
}
