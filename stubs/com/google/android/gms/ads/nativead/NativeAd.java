// Stand-in for Google Mobile Ads (not on Maven Central): NativeAd, a loaded native ad: its assets
// (those of Google's own creative or of a custom event's mapper) and its events, which NativeAdView
// reports.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.NativeAdMapper;

import java.util.List;

/**
 * Concrete, with a public constructor, here; in Google Mobile Ads NativeAd is abstract and only
 * the SDK makes one.
 */
public final class NativeAd {
    private final ResponseInfo responseInfo;
    private final NativeAdMapper assets;
    private final AdListener listener;
    private boolean destroyed;
    private boolean impressionRecorded;

    /** An ad of [responseInfo] with [assets], whose events go to the load's [listener]. */
    public NativeAd(ResponseInfo responseInfo, NativeAdMapper assets, AdListener listener) {
        this.responseInfo = responseInfo;
        this.assets = assets;
        this.listener = listener;
    }

    public String getHeadline() {
        return assets.getHeadline();
    }

    public String getBody() {
        return assets.getBody();
    }

    public String getCallToAction() {
        return assets.getCallToAction();
    }

    public String getAdvertiser() {
        return assets.getAdvertiser();
    }

    public String getStore() {
        return assets.getStore();
    }

    public String getPrice() {
        return assets.getPrice();
    }

    public Double getStarRating() {
        return assets.getStarRating();
    }

    public Image getIcon() {
        return assets.getIcon();
    }

    public List<Image> getImages() {
        return assets.getImages();
    }

    /** The main image of the ad or the custom event's media view; null when the ad has neither. */
    public MediaContent getMediaContent() {
        List<Image> images = assets.getImages();
        if (images.isEmpty() && assets.getMediaView() == null) return null;
        return new MediaContent(assets.getMediaContentAspectRatio(), assets.getHasVideoContent(),
                images.isEmpty() ? null : images.get(0).getDrawable(), assets.getMediaView());
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** The stand-in's native ads report no paid event, so the listener is not kept. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public void destroy() {
        destroyed = true;
    }

    /** Whether Google takes the clicks on the ad's views; a custom event may take them itself. */
    boolean handlesClicks() {
        return !assets.getOverrideClickHandling();
    }

    /** A click on a registered view. */
    void click() {
        if (!destroyed) events.reportAdClicked();
    }

    /** The first display, reported unless the custom event reports its own. */
    void recordImpression() {
        if (destroyed || impressionRecorded || assets.getOverrideImpressionRecording()) return;
        impressionRecorded = true;
        events.reportAdImpression();
    }

    /** The events of the ad, Google's or a custom event's, passed to the load's listener. */
    public final MediationNativeAdCallback events = new MediationNativeAdCallback() {
        @Override
        public void reportAdImpression() {
            if (!destroyed && listener != null) listener.onAdImpression();
        }

        @Override
        public void reportAdClicked() {
            if (!destroyed && listener != null) listener.onAdClicked();
        }

        @Override
        public void onAdOpened() {
            if (!destroyed && listener != null) listener.onAdOpened();
        }

        @Override
        public void onAdClosed() {
            if (!destroyed && listener != null) listener.onAdClosed();
        }
    };

    /** An image asset: a drawable or the address of one, and its scale. */
    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
