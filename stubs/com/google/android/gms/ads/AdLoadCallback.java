// Stand-in for Google Mobile Ads (not on Maven Central): AdLoadCallback, the answer to a load of a
// full-screen ad; exactly one of its methods is called, on the main thread.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
