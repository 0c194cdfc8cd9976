// Stand-in for Google Mobile Ads (not on Maven Central): RewardedAd, a full-screen rewarded ad
// (load and show rules in FullScreenAd and Delivery); it keeps its server-side verification options.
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

public class RewardedAd extends FullScreenAd {
    private ServerSideVerificationOptions verificationOptions;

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

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        verificationOptions = options;
    }

    public ServerSideVerificationOptions getServerSideVerificationOptions() {
        return verificationOptions;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showAd(activity, listener);
    }
}
