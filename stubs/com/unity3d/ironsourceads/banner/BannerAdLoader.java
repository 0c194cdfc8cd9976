// Stand-in for the ironSource Ads bidding SDK (not on any registry): BannerAdLoader, which loads the banner of a bid response
// into a new BannerAdView and answers on the main looper (see BidLoad for the errors).
package com.unity3d.ironsourceads.banner;

import com.ironsource.mediationsdk.internal.SdkState;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.AdInfo;
import com.unity3d.ironsourceads.BidLoad;

public final class BannerAdLoader {
    private BannerAdLoader() {
    }

    public static void loadAd(BannerAdRequest request, BannerAdLoaderListener listener) {
        final IronSourceError error = BidLoad.check(request.instanceId, request.adm);
        SdkState.post(() -> {
            if (error != null) listener.onBannerAdLoadFailed(error);
            else listener.onBannerAdLoaded(new BannerAdView(request.context,
                    new AdInfo(SdkState.nextId(request.instanceId)), request.size));
        });
    }
}
