// Stand-in for Google Mobile Ads (not on Maven Central): AdView, a banner view. A load (rules in
// Delivery) puts the creative inside the view: Google's own is a plain coloured block of the ad
// size that reports its impression once the view is on screen and a click when tapped; a custom
// event's banner view reports its own events.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.Delivery;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean impressionPending;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** Throws, as the SDK does, when the size is not set; the answer goes to the ad listener. */
    public void loadAd(AdRequest request) {
        final AdSize size = adSize;
        if (size == null) throw new IllegalStateException("The ad size must be set before loadAd is called.");
        // Google's own creative here is a plain coloured View whose tap reports a click, not a
        // served ad creative.
        Runnable ownFill = () -> {
            View creative = new View(getContext());
            creative.setBackgroundColor(Color.rgb(66, 133, 244));
            creative.setOnClickListener(v -> events.reportAdClicked());
            fill(new ResponseInfo(Delivery.ADMOB, new Bundle()), creative, true);
        };
        Delivery.load(getContext(), adUnitId, request, error -> {
            if (adListener != null) adListener.onAdFailedToLoad(error);
        }, (adapter, server, extras) -> adapter.loadBannerAd(
                new MediationBannerAdConfiguration(getContext(), server, extras, size),
                new MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>() {
                    @Override
                    public MediationBannerAdCallback onSuccess(MediationBannerAd ad) {
                        ResponseInfo info = new ResponseInfo(adapter.getClass().getName(), server);
                        Delivery.post(() -> fill(info, ad.getView(), false));
                        return events;
                    }

                    @Override
                    public void onFailure(AdError error) {
                        // A failed custom event falls back to Google's own banner, which always
                        // fills in this stub; the real SDK moves to the next network in the
                        // mediation chain and can end with no fill.
                        Delivery.post(ownFill);
                    }
                }), ownFill);
    }

    public void destroy() {
        removeAllViews();
        adListener = null;
        onPaidEventListener = null;
        impressionPending = false;
    }

    private void fill(ResponseInfo info, View creative, boolean recordImpression) {
        removeAllViews();
        if (creative.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) creative.getParent()).removeView(creative);
        }
        addView(creative, new LayoutParams(adSize.getWidthInPixels(getContext()),
                adSize.getHeightInPixels(getContext()), Gravity.CENTER));
        responseInfo = info;
        impressionPending = recordImpression;
        if (adListener != null) adListener.onAdLoaded();
        if (isAttachedToWindow()) recordImpression();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordImpression();
    }

    private void recordImpression() {
        if (!impressionPending) return;
        impressionPending = false;
        Delivery.post(events::reportAdImpression);
    }

    /** The events of the banner, its own or a custom event's, passed to the ad listener set now. */
    private final MediationBannerAdCallback events = new MediationBannerAdCallback() {
        @Override
        public void reportAdImpression() {
            if (adListener != null) adListener.onAdImpression();
        }

        @Override
        public void reportAdClicked() {
            if (adListener != null) adListener.onAdClicked();
        }

        @Override
        public void onAdOpened() {
            if (adListener != null) adListener.onAdOpened();
        }

        @Override
        public void onAdClosed() {
            if (adListener != null) adListener.onAdClosed();
        }
    };
}
