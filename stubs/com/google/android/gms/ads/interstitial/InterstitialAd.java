// Stand-in for Google Mobile Ads (not on Maven Central): InterstitialAd, a full-screen interstitial
// (load and show rules in FullScreenAd and Delivery).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import java.util.function.Consumer;

public class InterstitialAd extends FullScreenAd {
    InterstitialAd(ResponseInfo responseInfo, Consumer<Context> mediatedShow) {
        super(responseInfo, mediatedShow);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        FullScreenAd.<MediationInterstitialAd, MediationInterstitialAdCallback, InterstitialAd>load(
                context, adUnitId, request, callback,
                info -> new InterstitialAd(info, null),
                (info, ad) -> new InterstitialAd(info, ad::showAd),
                (adapter, server, extras, cb) -> adapter.loadInterstitialAd(
                        new MediationInterstitialAdConfiguration(context, server, extras), cb));
    }

    /**
     * Google's own ad displays nothing here and just posts shown, impression, a click and
     * dismissed; the SDK shows the ad and reports only real taps.
     */
    public void show(Activity activity) {
        showAd(activity, null);
    }
}
