// Stand-in for the ironSource Ads bidding SDK (not on any registry): the answer to a InterstitialAdLoader load.
package com.unity3d.ironsourceads.interstitial;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InterstitialAdLoaderListener {
    void onInterstitialAdLoaded(InterstitialAd ad);

    void onInterstitialAdLoadFailed(IronSourceError error);
}
