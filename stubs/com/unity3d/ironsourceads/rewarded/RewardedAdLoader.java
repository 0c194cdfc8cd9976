// Stand-in for the ironSource Ads bidding SDK (not on any registry): RewardedAdLoader, which loads the ad of a bid response and
// answers on the main looper (see BidLoad for the errors).
package com.unity3d.ironsourceads.rewarded;

import com.ironsource.mediationsdk.internal.SdkState;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.AdInfo;
import com.unity3d.ironsourceads.BidLoad;

public final class RewardedAdLoader {
    private RewardedAdLoader() {
    }

    public static void loadAd(RewardedAdRequest request, RewardedAdLoaderListener listener) {
        final IronSourceError error = BidLoad.check(request.instanceId, request.adm);
        SdkState.post(() -> {
            if (error != null) listener.onRewardedAdLoadFailed(error);
            else listener.onRewardedAdLoaded(new RewardedAd(new AdInfo(SdkState.nextId(request.instanceId))));
        });
    }
}
