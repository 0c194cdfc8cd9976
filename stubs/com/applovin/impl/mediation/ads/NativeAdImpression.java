// Stand-in for the AppLovin MAX SDK (not on any registry): NativeAdImpression, whose Listener hears
// the impressions that the view trackers (NativeAdViewTracker) of native ads count.
package com.applovin.impl.mediation.ads;

import com.applovin.impl.MaxNativeAdImpl;

public interface NativeAdImpression {
    interface Listener {
        void onAdImpression(MaxNativeAdImpl ad);
    }
}
