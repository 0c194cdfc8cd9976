// Stand-in for the Vungle (Liftoff) Ads SDK (com.vungle.ads, not on any registry): BaseAd, what the
// SDK's listeners are told of a loaded ad.
package com.vungle.ads;

public interface BaseAd {
    /** The id of the loaded creative; null before a load. */
    String getCreativeId();
}
