// Stand-in for Google Mobile Ads (not on Maven Central): NativeAdView, the app's layout of a native
// ad. setNativeAd binds the registered asset views: a tap on one is the ad's click (unless a custom
// event takes the clicks), and the first time the view is on screen is its impression.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public final class NativeAdView extends FrameLayout {
    private final List<View> assetViews = new ArrayList<>();
    private AdChoicesView adChoicesView;
    private MediaView mediaView;
    private View imageView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        assetViews.add(view);
    }

    public void setBodyView(View view) {
        assetViews.add(view);
    }

    public void setCallToActionView(View view) {
        assetViews.add(view);
    }

    public void setIconView(View view) {
        assetViews.add(view);
    }

    public void setAdvertiserView(View view) {
        assetViews.add(view);
    }

    public void setStoreView(View view) {
        assetViews.add(view);
    }

    public void setPriceView(View view) {
        assetViews.add(view);
    }

    public void setStarRatingView(View view) {
        assetViews.add(view);
    }

    public void setAdChoicesView(AdChoicesView view) {
        adChoicesView = view;
    }

    public AdChoicesView getAdChoicesView() {
        return adChoicesView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
        assetViews.add(view);
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setImageView(View view) {
        imageView = view;
        assetViews.add(view);
    }

    public View getImageView() {
        return imageView;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        if (ad.handlesClicks()) {
            for (View view : assetViews) {
                view.setOnClickListener(v -> ad.click());
            }
        }
        // Being attached to a window counts as the impression here; Google's view waits until the
        // ad is visible on screen.
        if (isAttachedToWindow()) ad.recordImpression();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) nativeAd.recordImpression();
    }
}
