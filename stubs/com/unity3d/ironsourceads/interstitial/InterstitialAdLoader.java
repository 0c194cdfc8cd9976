// Stand-in for the ironSource Ads bidding SDK (not on any registry): InterstitialAdLoader, which loads the ad of a bid response and
// answers on the main looper (see BidLoad for the errors).
package com.unity3d.ironsourceads.interstitial;

import com.ironsource.mediationsdk.internal.SdkState;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.AdInfo;
import com.unity3d.ironsourceads.BidLoad;

public final class InterstitialAdLoader {
    private InterstitialAdLoader() {
    }

    public static void loadAd(InterstitialAdRequest request, InterstitialAdLoaderListener listener) {
        final IronSourceError error = BidLoad.check(request.instanceId, request.adm);
        SdkState.post(() -> {
            if (error != null) listener.onInterstitialAdLoadFailed(error);
            else listener.onInterstitialAdLoaded(new InterstitialAd(new AdInfo(SdkState.nextId(request.instanceId))));
        });
    }
}
