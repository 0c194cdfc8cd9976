// Stand-in for the Bigo Ads SDK (not on any registry): AdLoadListener, the load result callback of
// every ad loader. Not generic: the project's BigoAdLoaderBase implements it raw (Kotlin cannot
// implement a generic Java interface without type arguments) and takes the loaded ad as Ad.
package sg.bigo.ads.api;

public interface AdLoadListener {
    void onAdLoaded(Ad ad);

    void onError(AdError error);
}
