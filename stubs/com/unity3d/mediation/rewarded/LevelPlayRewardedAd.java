// Stand-in for the LevelPlay SDK (not on any registry): LevelPlayRewardedAd, a full-screen ad of one ad unit,
// loaded and shown as FullScreenAdBase says, with its listener's callbacks.
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.internal.FullScreenAdBase;

public class LevelPlayRewardedAd extends FullScreenAdBase {
    private LevelPlayRewardedAdListener listener;

    public LevelPlayRewardedAd(String adUnitId) {
        this(adUnitId, new Config.Builder().build());
    }

    public LevelPlayRewardedAd(String adUnitId, Config config) {
        super(adUnitId, config.bidFloor);
    }

    /**
     * This stub never calls onAdClicked or onAdInfoChanged, while LevelPlay reports clicks on a
     * shown ad.
     */
    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoaded(LevelPlayAdInfo info) {
        if (listener != null) listener.onAdLoaded(info);
    }

    @Override
    protected void onLoadFailed(LevelPlayAdError error) {
        if (listener != null) listener.onAdLoadFailed(error);
    }

    @Override
    protected void onDisplayed(LevelPlayAdInfo info) {
        if (listener != null) listener.onAdDisplayed(info);
    }

    @Override
    protected void onDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo info) {
        if (listener != null) listener.onAdDisplayFailed(error, info);
    }

    @Override
    protected void onShown(LevelPlayAdInfo info) {
        // The reward here is always named "reward" with amount 1, while LevelPlay takes the name
        // and amount from the placement's reward settings.
        if (listener != null) listener.onAdRewarded(new LevelPlayReward("reward", 1), info);
    }

    @Override
    protected void onClosed(LevelPlayAdInfo info) {
        if (listener != null) listener.onAdClosed(info);
    }

    public static final class Config {
        final double bidFloor;

        private Config(double bidFloor) {
            this.bidFloor = bidFloor;
        }

        public static final class Builder {
            private double bidFloor;

            public Builder setBidFloor(double bidFloor) {
                this.bidFloor = bidFloor;
                return this;
            }

            public Config build() {
                return new Config(bidFloor);
            }
        }
    }
}
