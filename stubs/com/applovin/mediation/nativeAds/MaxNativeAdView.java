// Stand-in for the AppLovin MAX SDK (not on any registry): MaxNativeAdView, the view that shows a MAX
// native ad: it holds the binder's main view and finds the asset views in it by their ids. render
// starts an impression tracker (b_2) for the ad, which counts the impression once the view is attached
// to a window.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.impl.h3_2;
import com.applovin.impl.mediation.ads.a_2;
import com.applovin.impl.mediation.ads.b_2;
import com.applovin.impl.sdk.l_2;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;
    private b_2 adViewTracker;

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

    public b_2 getAdViewTracker() {
        return adViewTracker;
    }

    public void render(h3_2 ad, a_2.a_3 listener, l_2 sdk) {
        recycle();
        adViewTracker = new b_2(ad, this, listener, sdk);
        adViewTracker.c();
    }

    public void recycle() {
        if (adViewTracker != null) adViewTracker.a();
        adViewTracker = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adViewTracker != null) adViewTracker.c();
    }
}
