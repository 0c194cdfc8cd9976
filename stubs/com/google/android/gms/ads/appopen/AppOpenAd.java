// Stand-in for Google Mobile Ads (not on Maven Central): AppOpenAd, a full-screen app-open ad
// (load and show rules in FullScreenAd and Delivery).
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.mediation.MediationAppOpenAd;
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration;

import java.util.function.Consumer;

public class AppOpenAd extends FullScreenAd {
    AppOpenAd(ResponseInfo responseInfo, Consumer<Context> mediatedShow) {
        super(responseInfo, mediatedShow);
    }

    /**
     * Unlike the SDK, whose loads can fail with no fill, a well-formed ad unit id without a custom
     * event always loads here.
     */
    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        FullScreenAd.<MediationAppOpenAd, MediationAppOpenAdCallback, AppOpenAd>load(
                context, adUnitId, request, callback,
                info -> new AppOpenAd(info, null),
                (info, ad) -> new AppOpenAd(info, ad::showAd),
                (adapter, server, extras, cb) -> adapter.loadAppOpenAd(
                        new MediationAppOpenAdConfiguration(context, server, extras), cb));
    }

    public void show(Activity activity) {
        showAd(activity, null);
    }

    /** The answer to an app-open ad load. */
    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
