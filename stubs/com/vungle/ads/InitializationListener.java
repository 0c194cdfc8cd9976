// Stand-in for the Vungle (Liftoff) Ads SDK (com.vungle.ads, not on any registry): the answer to
// VungleAds.init.
package com.vungle.ads;

public interface InitializationListener {
    void onSuccess();

    void onError(VungleError vungleError);
}
