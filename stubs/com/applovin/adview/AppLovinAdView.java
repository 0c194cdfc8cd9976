// Stand-in for the AppLovin SDK (not on any registry): AppLovinAdView, the view of a direct AppLovin
// banner of a size. renderAd puts the ad's creative in it (a plain view of the size) and posts
// adDisplayed; a click on the creative calls adClicked.
package com.applovin.adview;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.impl.sdk.CoreSdk;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdkUtils;

public final class AppLovinAdView extends FrameLayout {
    private final AppLovinAdSize size;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;
    private boolean destroyed;

    public AppLovinAdView(AppLovinAdSize size) {
        super(CoreSdk.current().getContext());
        this.size = size;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    /**
     * The listener is ignored in this stub, so none of its events ever comes; AppLovin's view
     * calls it on full-screen open, close, leave and display failure.
     */
    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
    }

    public void renderAd(final AppLovinAd ad) {
        if (ad == null || destroyed) return;
        removeAllViews();
        TextView creative = new TextView(getContext());
        creative.setText("AppLovin " + size.getWidth() + "x" + size.getHeight());
        creative.setGravity(Gravity.CENTER);
        creative.setTextColor(Color.WHITE);
        creative.setBackgroundColor(Color.rgb(0x1b, 0x5e, 0x20));
        creative.setOnClickListener(v -> {
            if (clickListener != null) clickListener.adClicked(ad);
        });
        addView(creative, new LayoutParams(AppLovinSdkUtils.dpToPx(getContext(), size.getWidth()),
                AppLovinSdkUtils.dpToPx(getContext(), size.getHeight()), Gravity.CENTER));
        final AppLovinAdDisplayListener listener = displayListener;
        if (listener != null) CoreSdk.post(() -> listener.adDisplayed(ad));
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
