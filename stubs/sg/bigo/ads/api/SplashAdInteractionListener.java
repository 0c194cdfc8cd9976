// Stand-in for the Bigo Ads SDK (not on any registry): SplashAdInteractionListener, the interaction
// callbacks of a splash ad, adding its skip and its natural end.
package sg.bigo.ads.api;

public interface SplashAdInteractionListener extends AdInteractionListener {
    void onAdSkipped();

    void onAdFinished();
}
