// Stand-in for the AppLovin MAX SDK (not on any registry): MaxRewardImpl, the reward that MAX grants;
// the stand-in's only one is the default.
package com.applovin.impl.mediation;

import com.applovin.mediation.MaxReward;

public final class MaxRewardImpl implements MaxReward {
    private MaxRewardImpl() {
    }

    public static MaxReward createDefault() {
        return new MaxRewardImpl();
    }
}
