// Stand-in for the LevelPlay SDK (not on any registry): the custom-network adapter API, what a custom
// rewarded video tells LevelPlay.
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface RewardedVideoAdListener extends InterstitialAdListener {
    void onAdRewarded();
}
