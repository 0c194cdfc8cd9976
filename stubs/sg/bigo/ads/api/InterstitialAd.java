// Stand-in for the Bigo Ads SDK (not on any registry): InterstitialAd, a loaded full-screen
// interstitial.
package sg.bigo.ads.api;

import android.content.Context;

public final class InterstitialAd extends Ad {
    private AdInteractionListener listener;

    InterstitialAd(String slotId, String bid) {
        super(slotId, bid);
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** Posts onAdOpened, onAdImpression, onAdClosed; onAdError if destroyed or expired. */
    public void show(Context context) {
        showFullScreen(listener, null);
    }
}
