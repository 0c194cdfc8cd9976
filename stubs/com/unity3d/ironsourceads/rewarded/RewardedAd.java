// Stand-in for the ironSource Ads bidding SDK (not on any registry): RewardedAd, a loaded bid ad. It shows once: shown,
// the ad type's own step, dismissed, posted on the main looper; a second show fails with code 1023.
package com.unity3d.ironsourceads.rewarded;

import android.app.Activity;

import com.ironsource.mediationsdk.internal.SdkState;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.AdInfo;

public final class RewardedAd {
    private final AdInfo adInfo;
    private RewardedAdListener listener;
    private boolean shown;
    private boolean destroyed;

    RewardedAd(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public boolean isReadyToShow() {
        return !shown && !destroyed;
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    /** Releases the ad: it is no longer ready to show. */
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    public void show(Activity activity) {
        if (shown) {
            SdkState.post(() -> {
                if (listener != null) listener.onRewardedAdFailedToShow(this, new IronSourceError(1023, "The ad was shown already"));
            });
            return;
        }
        shown = true;
        SdkState.post(() -> {
            if (listener != null) listener.onRewardedAdShown(this);
        });
        SdkState.post(() -> {
            if (listener != null) listener.onUserEarnedReward(this);
        });
        SdkState.post(() -> {
            if (listener != null) listener.onRewardedAdDismissed(this);
        });
    }
}
