// Stand-in for the LevelPlay SDK (not on any registry): LevelPlayReward, the reward of a rewarded ad
// (its name and amount are taken but not kept).
package com.unity3d.mediation.rewarded;

public class LevelPlayReward {
    public LevelPlayReward(String name, int amount) {
    }
}
