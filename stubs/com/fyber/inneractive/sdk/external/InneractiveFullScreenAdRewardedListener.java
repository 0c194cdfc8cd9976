// Stand-in for the DT Exchange SDK (com.fyber.inneractive.sdk, not on any registry): the reward of
// a full-screen unit.
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullScreenAdRewardedListener {
    void onAdRewarded(InneractiveAdSpot spot);
}
