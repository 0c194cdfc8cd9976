// Stand-in for the AppLovin MAX SDK (not on any registry): MaxRewardedAdImpl, the rewarded ad of a
// MAX ad unit: a full-screen ad whose display rewards the user (onUserRewarded with the default
// reward) before it hides.
package com.applovin.impl.mediation.ads;

import android.content.Context;

import com.applovin.impl.c3_2;
import com.applovin.impl.mediation.MaxRewardImpl;
import com.applovin.impl.sdk.l_2;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAdImpl extends MaxFullscreenAdImpl {
    public MaxRewardedAdImpl(String adUnitId, MaxAdFormat format, a_2 activitySupplier, String tag,
                             l_2 sdk, Context context) {
        super(adUnitId, format, activitySupplier, tag, sdk, context);
    }

    @Override
    protected void onShown(c3_2 ad) {
        if (listener instanceof MaxRewardedAdListener) {
            ((MaxRewardedAdListener) listener).onUserRewarded(ad, MaxRewardImpl.createDefault());
        }
    }
}
