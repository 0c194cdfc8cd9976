// Stand-in for the AppLovin MAX SDK (not on any registry): MaxAdView, the banner view of a MAX ad
// unit. loadAd answers like MaxFullscreenAdImpl: onAdLoadFailed when the SDK's core refuses the unit,
// else onAdLoaded with MAX's ad, whose creative (a plain view of the ad's size: the format's, or the
// adaptive width of the configuration) the view shows. The impression is paid (onAdRevenuePaid,
// posted) when the view is first attached to a window; a click on the creative calls onAdClicked. The view
// refreshes by itself only until stopAutoRefresh, and this stand-in never does.
package com.applovin.mediation.ads;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.impl.MaxAdImpl;
import com.applovin.impl.sdk.CoreSdk;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdkUtils;

public final class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final MaxAdViewConfiguration configuration;
    private final CoreSdk sdk;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdImpl ad;
    private boolean paid;
    private boolean destroyed;

    public MaxAdView(String adUnitId, MaxAdFormat format, MaxAdViewConfiguration configuration) {
        super(CoreSdk.current().getContext());
        this.adUnitId = adUnitId;
        this.format = format;
        this.configuration = configuration;
        sdk = CoreSdk.current();
    }

    /** The stand-in reports no placement, so it is not kept. */
    public void setPlacement(String placement) {
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    /** The stand-in's banners take no extra parameter, so the value is not kept. */
    public void setExtraParameter(String key, String value) {
    }

    /** The stand-in's banners take no local extra parameter, so the value is not kept. */
    public void setLocalExtraParameter(String key, Object value) {
    }

    public void stopAutoRefresh() {
    }

    public void loadAd() {
        final MaxError error = sdk.checkAdUnit(adUnitId);
        CoreSdk.post(() -> {
            MaxAdViewAdListener listener = this.listener;
            if (listener == null || destroyed) return;
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, error);
                return;
            }
            AppLovinSdkUtils.Size size = configuration != null && configuration.getAdaptiveWidth() > 0
                    ? new AppLovinSdkUtils.Size(configuration.getAdaptiveWidth(), MaxAdImpl.sizeOf(format).getHeight())
                    : MaxAdImpl.sizeOf(format);
            MaxAdImpl loaded = new MaxAdImpl(adUnitId, format, size);
            TextView creative = new TextView(getContext());
            creative.setText("MAX " + format.getLabel() + " " + size.getWidth() + "x" + size.getHeight());
            creative.setGravity(Gravity.CENTER);
            creative.setTextColor(Color.WHITE);
            creative.setBackgroundColor(Color.rgb(0x0d, 0x47, 0xa1));
            creative.setOnClickListener(v -> {
                if (this.listener != null) this.listener.onAdClicked(loaded);
            });
            removeAllViews();
            addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loaded.setView(creative);
            ad = loaded;
            paid = false;
            listener.onAdLoaded(loaded);
            if (isAttachedToWindow()) payImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        payImpression();
    }

    private void payImpression() {
        MaxAdImpl shown = ad;
        if (shown == null || paid || destroyed) return;
        paid = true;
        CoreSdk.post(() -> {
            if (revenueListener != null) revenueListener.onAdRevenuePaid(shown);
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        revenueListener = null;
        ad = null;
        removeAllViews();
    }
}
