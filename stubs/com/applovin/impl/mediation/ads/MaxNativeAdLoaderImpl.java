// Stand-in for the AppLovin MAX SDK (not on any registry): MaxNativeAdLoaderImpl, the native ad loader
// of a MAX unit. loadAd answers like MaxFullscreenAdImpl (onNativeAdLoadFailed, or onNativeAdLoaded
// with MAX's native ad, rendered into the view when one is given); render puts the ad's assets into a
// MaxNativeAdView, makes them clickable (onNativeAdClicked) and tracks the impression, which is paid
// through onAdRevenuePaid; destroy expires the ad.
package com.applovin.impl.mediation.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applovin.impl.MaxNativeAdImpl;
import com.applovin.impl.sdk.CoreSdk;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

public final class MaxNativeAdLoaderImpl implements NativeAdImpression.Listener {
    private final String adUnitId;
    private final CoreSdk sdk;
    private MaxAdRevenueListener revenueListener;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoaderImpl(String adUnitId, CoreSdk sdk) {
        this.adUnitId = adUnitId;
        this.sdk = sdk;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    /** The stand-in's native ads take no extra parameter, so the value is not kept. */
    public void setExtraParameter(String key, String value) {
    }

    /** The stand-in's native ads take no local extra parameter, so the value is not kept. */
    public void setLocalExtraParameter(String key, Object value) {
    }

    /** The stand-in reports no placement, so it is not kept. */
    public void setPlacement(String placement) {
    }

    public void loadAd(final MaxNativeAdView view) {
        final MaxError error = sdk.checkAdUnit(adUnitId);
        CoreSdk.post(() -> {
            MaxNativeAdListener listener = this.listener;
            if (listener == null) return;
            if (error != null) {
                listener.onNativeAdLoadFailed(adUnitId, error);
                return;
            }
            MaxNativeAdImpl ad = new MaxNativeAdImpl(adUnitId, sdk.getContext());
            listener.onNativeAdLoaded(view != null && render(view, ad) ? view : null, ad);
        });
    }

    public boolean render(MaxNativeAdView view, final MaxAd ad) {
        if (!(ad instanceof MaxNativeAdImpl) || ad.getNativeAd().isExpired()) return false;
        MaxNativeAd assets = ad.getNativeAd();
        setText(view.getTitleTextView(), assets.getTitle());
        setText(view.getBodyTextView(), assets.getBody());
        setText(view.getAdvertiserTextView(), assets.getAdvertiser());
        setText(view.getCallToActionButton(), assets.getCallToAction());
        if (view.getIconImageView() != null && assets.getIcon() != null) {
            view.getIconImageView().setImageDrawable(assets.getIcon().getDrawable());
        }
        put(view.getMediaContentViewGroup(), assets.getMediaView());
        put(view.getOptionsContentViewGroup(), assets.getOptionsView());
        View.OnClickListener click = v -> {
            if (listener != null) listener.onNativeAdClicked(ad);
        };
        for (View clickable : new View[]{view.getTitleTextView(), view.getBodyTextView(),
                view.getCallToActionButton(), view.getIconImageView(), view.getMediaContentViewGroup()}) {
            if (clickable != null) clickable.setOnClickListener(click);
        }
        view.render((MaxNativeAdImpl) ad, this, sdk);
        return true;
    }

    private static void setText(TextView view, String text) {
        if (view != null && text != null) view.setText(text);
    }

    private static void put(ViewGroup group, View view) {
        if (group == null || view == null || view.getParent() == group) return;
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        group.addView(view);
    }

    public void destroy(MaxAd ad) {
        if (ad.getNativeAd() != null) ad.getNativeAd().setExpired(true);
    }

    @Override
    public void onAdImpression(MaxNativeAdImpl ad) {
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
    }
}
