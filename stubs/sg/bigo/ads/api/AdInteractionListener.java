// Stand-in for the Bigo Ads SDK (not on any registry): AdInteractionListener, the display and click
// callbacks of banner, interstitial and native ads.
package sg.bigo.ads.api;

public interface AdInteractionListener {
    void onAdError(AdError error);

    void onAdImpression();

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();
}
