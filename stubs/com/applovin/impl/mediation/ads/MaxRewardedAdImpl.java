// Stand-in for the AppLovin MAX SDK (not on any registry): MaxRewardedAdImpl, the rewarded ad of a
// MAX ad unit: a full-screen ad whose display rewards the user (onUserRewarded with the default
// reward) before it hides.
package com.applovin.impl.mediation.ads;

import android.content.Context;

import com.applovin.impl.MaxAdImpl;
import com.applovin.impl.mediation.MaxRewardImpl;
import com.applovin.impl.sdk.CoreSdk;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAdImpl extends MaxFullscreenAdImpl {
    public MaxRewardedAdImpl(String adUnitId, MaxAdFormat format, ActivitySupplier activitySupplier, String tag,
                             CoreSdk sdk, Context context) {
        super(adUnitId, format, activitySupplier, tag, sdk, context);
    }

    @Override
    protected void onShown(MaxAdImpl ad) {
        if (listener instanceof MaxRewardedAdListener) {
            ((MaxRewardedAdListener) listener).onUserRewarded(ad, MaxRewardImpl.createDefault());
        }
    }
}
