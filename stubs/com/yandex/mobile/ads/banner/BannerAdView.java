// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): BannerAdView, the view that
// loads and shows a banner.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yandex.mobile.ads.common.AdInfo;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.internal.AdServer;

public final class BannerAdView extends FrameLayout {
    private BannerAdSize adSize;
    private BannerAdEventListener listener;
    private AdRequest request;
    private AdInfo adInfo;
    private boolean impressed;
    private boolean destroyed;

    public BannerAdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (adInfo != null && listener != null) listener.onAdClicked();
        });
    }

    public void setAdSize(BannerAdSize size) {
        adSize = size;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /** The loaded banner's info; null before a load. */
    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Loads a banner of the view's size (see AdServer.load): the view then shows it, a text on a
     * plain box of that size, and calls onAdLoaded. The first time a loaded banner is in a window,
     * onImpression is posted. Nothing is told after destroy.
     */
    public void loadAd(AdRequest request) {
        AdServer.load(request, error -> {
            if (!destroyed && listener != null) listener.onAdFailedToLoad(error);
        }, () -> {
            if (destroyed) return;
            this.request = request;
            float density = getResources().getDisplayMetrics().density;
            TextView banner = new TextView(getContext());
            banner.setText("Yango stand-in banner");
            banner.setGravity(Gravity.CENTER);
            banner.setTextColor(Color.WHITE);
            banner.setBackgroundColor(Color.rgb(0xE5, 0x39, 0x35));
            removeAllViews();
            addView(banner, new LayoutParams(Math.round(adSize.getWidth() * density),
                    Math.round(adSize.getHeight() * density), Gravity.CENTER));
            adInfo = AdServer.newAdInfo(request);
            if (listener != null) listener.onAdLoaded();
            if (isAttachedToWindow()) postImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adInfo != null) postImpression();
    }

    private void postImpression() {
        if (impressed) return;
        impressed = true;
        AdServer.post(() -> {
            if (!destroyed && listener != null) listener.onImpression(AdServer.impressionData(request, "banner"));
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
