// Stand-in for the AppLovin MAX SDK (not on any registry): MaxFullscreenAdImpl, the full-screen
// (interstitial, app-open) ad of one MAX ad unit. loadAd answers onAdLoaded with MAX's ad, or
// onAdLoadFailed when the SDK's core refuses the unit (CoreSdk.checkAdUnit); showAd posts
// onAdDisplayed, onAdRevenuePaid, the format's own step and onAdHidden, or onAdDisplayFailed
// without an activity or when the loaded ad was shown already. All answers come on the main looper.
package com.applovin.impl.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.impl.MaxAdImpl;
import com.applovin.impl.sdk.CoreSdk;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxFullscreenAdImpl {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final ActivitySupplier activitySupplier;
    private final CoreSdk sdk;
    protected MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdImpl ad;
    private boolean shown;

    public MaxFullscreenAdImpl(String adUnitId, MaxAdFormat format, ActivitySupplier activitySupplier, String tag,
                               CoreSdk sdk, Context context) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.activitySupplier = activitySupplier;
        this.sdk = sdk;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    /** The stand-in's ads take no extra parameter, so the value is not kept. */
    public void setExtraParameter(String key, String value) {
    }

    public void loadAd() {
        final MaxError error = sdk.checkAdUnit(adUnitId);
        CoreSdk.post(() -> {
            MaxAdListener listener = this.listener;
            if (listener == null) return;
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, error);
                return;
            }
            MaxAdImpl loaded = new MaxAdImpl(adUnitId, format);
            ad = loaded;
            shown = false;
            listener.onAdLoaded(loaded);
        });
    }

    public void showAd(String placement, String customData, Activity activity) {
        final MaxAdImpl shownAd = ad;
        final Activity target = activity != null ? activity : activitySupplier.getActivity();
        final boolean again = shown;
        shown = true;
        CoreSdk.post(() -> {
            MaxAdListener listener = this.listener;
            if (listener == null || shownAd == null) return;
            if (again || target == null) {
                listener.onAdDisplayFailed(shownAd, new MaxError(-24,
                        again ? "Ad was shown already" : "No activity to show the ad on", null));
                return;
            }
            sdk.getAdService().releaseAd(shownAd);
            listener.onAdDisplayed(shownAd);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(shownAd);
            onShown(shownAd);
            listener.onAdHidden(shownAd);
        });
    }

    /** The format's own step of a display, between the impression and the hide. */
    protected void onShown(MaxAdImpl ad) {
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        ad = null;
    }

    /** Gives the activity to show on when showAd gets none. */
    public interface ActivitySupplier {
        Activity getActivity();
    }
}
