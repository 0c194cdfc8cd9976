// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): a loaded native ad and its
// binding to the app's views for impression and clicks.
package com.yandex.mobile.ads.nativeads;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.yandex.mobile.ads.common.AdBindingResult;
import com.yandex.mobile.ads.common.AdInfo;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.internal.AdServer;

public final class NativeAd {
    private final AdRequest request;
    private final AdInfo adInfo;
    private final NativeAdAssets adAssets;
    private NativeAdEventListener listener;
    private boolean impressed;

    NativeAd(AdRequest request) {
        this.request = request;
        adInfo = AdServer.newAdInfo(request);
        adAssets = new NativeAdAssets(request.getAdUnitId());
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public NativeAdAssets getAdAssets() {
        return adAssets;
    }

    public void setNativeAdEventListener(NativeAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the assets in the binder's views: the texts, the icon, the image in the media view and
     * a plain mark in the feedback view; each of the views then reports a click through
     * onAdClicked, and the first binding posts onImpression. A binder without a title view fails
     * with the missing asset "title".
     */
    public AdBindingResult bindNativeAd(NativeAdViewBinder binder) {
        if (binder.titleView == null) {
            return new AdBindingResult.Failure("title", new IllegalArgumentException("No view for the title"));
        }
        show(binder.titleView, adAssets.getTitle());
        show(binder.bodyView, adAssets.getBody());
        show(binder.callToActionView, adAssets.getCallToAction());
        show(binder.domainView, adAssets.getDomain());
        show(binder.sponsoredView, adAssets.getSponsored());
        if (binder.iconView != null) binder.iconView.setImageDrawable(adAssets.getIcon().getDrawable());
        if (binder.mediaView != null) binder.mediaView.setBackground(adAssets.getImage().getDrawable());
        if (binder.feedbackView != null) binder.feedbackView.setImageDrawable(new ColorDrawable(Color.GRAY));
        View.OnClickListener click = v -> {
            if (listener != null) listener.onAdClicked();
        };
        for (View view : new View[]{binder.titleView, binder.bodyView, binder.callToActionView, binder.domainView,
                binder.priceView, binder.reviewCountView, binder.iconView, binder.mediaView, binder.warningView}) {
            if (view != null) view.setOnClickListener(click);
        }
        if (!impressed) {
            impressed = true;
            AdServer.post(() -> {
                if (listener != null) listener.onImpression(AdServer.impressionData(request, "native"));
            });
        }
        return new AdBindingResult.Success();
    }

    private static void show(TextView view, String text) {
        if (view != null && text != null) view.setText(text);
    }
}
