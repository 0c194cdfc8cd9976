// Stand-in for the AppLovin MAX SDK (not on any registry): MaxNativeAdView, the view that shows a
// MAX native ad: it holds the binder's main view and finds the asset views in it by their ids.
// render starts an impression tracker (NativeAdViewTracker) for the ad, which counts the impression
// once the view is attached to a window.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.impl.MaxNativeAdImpl;
import com.applovin.impl.mediation.ads.NativeAdImpression;
import com.applovin.impl.mediation.ads.NativeAdViewTracker;
import com.applovin.impl.sdk.CoreSdk;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;
    private NativeAdViewTracker adViewTracker;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        if (binder.mainView.getParent() instanceof ViewGroup) {
            ((ViewGroup) binder.mainView.getParent()).removeView(binder.mainView);
        }
        addView(binder.mainView);
    }

    private <T extends View> T find(int id) {
        return id == View.NO_ID ? null : binder.mainView.findViewById(id);
    }

    public TextView getTitleTextView() {
        return find(binder.titleTextViewId);
    }

    public TextView getBodyTextView() {
        return find(binder.bodyTextViewId);
    }

    public TextView getAdvertiserTextView() {
        return find(binder.advertiserTextViewId);
    }

    public Button getCallToActionButton() {
        View view = find(binder.callToActionButtonId);
        return view instanceof Button ? (Button) view : null;
    }

    public ImageView getIconImageView() {
        return find(binder.iconImageViewId);
    }

    public ViewGroup getMediaContentViewGroup() {
        return find(binder.mediaContentViewGroupId);
    }

    public ViewGroup getOptionsContentViewGroup() {
        return find(binder.optionsContentViewGroupId);
    }

    public NativeAdViewTracker getAdViewTracker() {
        return adViewTracker;
    }

    public void render(MaxNativeAdImpl ad, NativeAdImpression.Listener listener, CoreSdk sdk) {
        recycle();
        adViewTracker = new NativeAdViewTracker(ad, this, listener, sdk);
        adViewTracker.checkImpression();
    }

    public void recycle() {
        if (adViewTracker != null) adViewTracker.stop();
        adViewTracker = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adViewTracker != null) adViewTracker.checkImpression();
    }
}
