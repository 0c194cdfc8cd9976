// Stand-in for the LevelPlay SDK (not on any registry): the custom-network adapter API, what a custom
// interstitial tells LevelPlay.
package com.ironsource.mediationsdk.adunit.adapter.listener;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener;

public interface InterstitialAdListener extends AdapterAdListener {
    void onAdLoadSuccess();

    void onAdOpened();

    void onAdShowSuccess();

    void onAdShowFailed(int errorCode, String errorMessage);

    void onAdClicked();

    void onAdClosed();
}
