// Stand-in for the LevelPlay SDK (not on any registry): LevelPlayBannerAdView, the banner view of one ad unit.
// A load is answered when LevelPlay's auction ends (FullScreenAdBase.AUCTION_MS), with ironSource's own
// banner in the view; onAdDisplayed and the impression data are posted when the banner is attached to
// a window, onAdClicked when it is clicked.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.internal.SdkState;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;
import com.unity3d.mediation.internal.FullScreenAdBase;

public class LevelPlayBannerAdView extends FrameLayout {
    private final String adUnitId;
    private final Config config;
    private LevelPlayBannerAdViewListener listener;
    private LevelPlayImpressionDataListener impressionListener;
    private LevelPlayAdInfo info;
    private boolean destroyed;

    public LevelPlayBannerAdView(Context context, String adUnitId, Config config) {
        super(context);
        this.adUnitId = adUnitId;
        this.config = config;
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void setImpressionDataListener(LevelPlayImpressionDataListener listener) {
        impressionListener = listener;
    }

    public void loadAd() {
        final String[] error = SdkState.checkLoad(adUnitId);
        SdkState.postDelayed(() -> {
            if (destroyed) return;
            if (error != null) {
                if (listener != null) listener.onAdLoadFailed(new LevelPlayAdError(Integer.parseInt(error[0]), error[1]));
                return;
            }
            // Each fill here is ironSource's own banner whose revenue is the bid floor divided by
            // 1000 (a floor of 2.0 gives 0.002 per impression), while in LevelPlay the network and
            // revenue come from the auction's winning bid.
            info = FullScreenAdBase.newAdInfo(adUnitId, config.bidFloor);
            removeAllViews();
            addView(newBanner(info), new LayoutParams(dp(config.adSize.getWidth()), dp(config.adSize.getHeight()), Gravity.CENTER));
            if (listener != null) listener.onAdLoaded(info);
        }, FullScreenAdBase.AUCTION_MS);
    }

    /** The stand-in's banner does not refresh by itself. */
    public void pauseAutoRefresh() {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
        listener = null;
    }

    /**
     * The banner is a plain TextView with the ad unit id rather than a network creative, and a
     * click reaches onAdClicked but opens nothing.
     */
    private View newBanner(final LevelPlayAdInfo shown) {
        TextView view = new TextView(getContext());
        view.setText("LevelPlay " + adUnitId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(90, 40, 150));
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(shown);
        });
        view.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                SdkState.post(() -> {
                    if (listener != null) listener.onAdDisplayed(shown);
                    LevelPlay.reportImpression(impressionListener, FullScreenAdBase.impressionOf(shown));
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public static final class Config {
        final LevelPlayAdSize adSize;
        final double bidFloor;

        private Config(LevelPlayAdSize adSize, double bidFloor) {
            this.adSize = adSize;
            this.bidFloor = bidFloor;
        }

        public static final class Builder {
            private LevelPlayAdSize adSize = LevelPlayAdSize.BANNER;
            private double bidFloor;

            public Builder setAdSize(LevelPlayAdSize adSize) {
                this.adSize = adSize;
                return this;
            }

            public Builder setBidFloor(double bidFloor) {
                this.bidFloor = bidFloor;
                return this;
            }

            /** The stand-in reports no placement. */
            public Builder setPlacementName(String placementName) {
                return this;
            }

            public Config build() {
                return new Config(adSize, bidFloor);
            }
        }
    }
}
