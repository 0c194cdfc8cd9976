// Stand-in for the AppLovin MAX SDK (not on any registry): MaxReward, what a rewarded ad grants.
package com.applovin.mediation;

public interface MaxReward {
}
