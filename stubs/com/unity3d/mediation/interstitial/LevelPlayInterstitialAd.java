// Stand-in for the LevelPlay SDK (not on any registry): LevelPlayInterstitialAd, a full-screen ad of one ad unit,
// loaded and shown as FullScreenAdBase says, with its listener's callbacks.
package com.unity3d.mediation.interstitial;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.internal.FullScreenAdBase;

public class LevelPlayInterstitialAd extends FullScreenAdBase {
    private LevelPlayInterstitialAdListener listener;

    public LevelPlayInterstitialAd(String adUnitId) {
        this(adUnitId, new Config.Builder().build());
    }

    public LevelPlayInterstitialAd(String adUnitId, Config config) {
        // Here the floor becomes each loaded ad's revenue (floor / 1000), unlike LevelPlay, where
        // the winning bid sets it.
        super(adUnitId, config.bidFloor);
    }

    /**
     * This stub never calls onAdClicked or onAdInfoChanged, while LevelPlay reports clicks on a
     * shown ad.
     */
    public void setListener(LevelPlayInterstitialAdListener listener) {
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
