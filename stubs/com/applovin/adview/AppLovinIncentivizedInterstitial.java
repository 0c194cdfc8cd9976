// Stand-in for the AppLovin SDK (not on any registry): AppLovinIncentivizedInterstitial, a rewarded
// direct AppLovin ad of a zone. preload loads it like AppLovinAdService; show plays it through to
// the end: displayed, playback began and ended fully watched, reward verified, hidden, each posted
// on the main looper. A show with neither an ad nor a preloaded one does nothing.
package com.applovin.adview;

import com.applovin.impl.sdk.CoreSdk;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;

public final class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private AppLovinAd preloaded;

    public AppLovinIncentivizedInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public void preload(final AppLovinAdLoadListener listener) {
        CoreSdk core = CoreSdk.current();
        if (core == null) {
            CoreSdk.post(() -> listener.failedToReceiveAd(-22));
            return;
        }
        core.loadNextAd(zoneId, null, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                preloaded = ad;
                listener.adReceived(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    public void show(AppLovinAd ad, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        final AppLovinAd shown = ad != null ? ad : preloaded;
        if (shown == null) return;
        preloaded = null;
        CoreSdk.post(() -> displayListener.adDisplayed(shown));
        CoreSdk.post(() -> playbackListener.videoPlaybackBegan(shown));
        CoreSdk.post(() -> playbackListener.videoPlaybackEnded(shown, 100.0, true));
        CoreSdk.post(() -> rewardListener.userRewardVerified(shown, new HashMap<>()));
        CoreSdk.post(() -> displayListener.adHidden(shown));
    }
}
