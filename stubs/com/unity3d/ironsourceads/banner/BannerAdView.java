// Stand-in for the ironSource Ads bidding SDK (not on any registry): BannerAdView, a loaded bid banner (a text view; its
// size is taken but not kept). It tells its listener onBannerAdShown (posted) when attached to a window and
// onBannerAdClicked when clicked.
package com.unity3d.ironsourceads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.ironsourceads.AdInfo;
import com.unity3d.ironsourceads.AdSize;

public final class BannerAdView extends TextView {
    private final AdInfo adInfo;
    private BannerAdViewListener listener;

    BannerAdView(Context context, AdInfo adInfo, AdSize size) {
        super(context);
        this.adInfo = adInfo;
        setText("ironSource bid " + adInfo.getAdId());
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(20, 120, 90));
        setOnClickListener(v -> {
            if (listener != null) listener.onBannerAdClicked(this);
        });
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                post(() -> {
                    if (listener != null) listener.onBannerAdShown(BannerAdView.this);
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setListener(BannerAdViewListener listener) {
        this.listener = listener;
    }

    /** Releases the banner: it leaves its parent and tells its listener nothing more. */
    public void destroy() {
        listener = null;
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }
}
