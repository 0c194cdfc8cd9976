// Stand-in for Google Mobile Ads (not on Maven Central): RewardedAd, a full-screen rewarded ad
// (load and show rules in FullScreenAd and Delivery).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import java.util.function.Consumer;

/**
 * Concrete here, with a package-private constructor that load calls; the library's RewardedAd is
 * abstract, and apps get its instances only through load.
 */
public class RewardedAd extends FullScreenAd {
    RewardedAd(ResponseInfo responseInfo, Consumer<Context> mediatedShow) {
        super(responseInfo, mediatedShow);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        FullScreenAd.<MediationRewardedAd, MediationRewardedAdCallback, RewardedAd>load(
                context, adUnitId, request, callback,
                info -> new RewardedAd(info, null),
                (info, ad) -> new RewardedAd(info, ad::showAd),
                (adapter, server, extras, cb) -> adapter.loadRewardedAd(
                        new MediationRewardedAdConfiguration(context, server, extras), cb));
    }

    /** The stand-in verifies no reward with a server. */
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showAd(activity, listener);
    }
}
