// Stand-in for the AppLovin MAX SDK (not on any registry): MaxNativeAd, the assets of a native ad
// (texts, images, the media and AdChoices views) as a network's adapter builds them for MAX.
package com.applovin.mediation.nativeAds;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MaxNativeAd {
    private final String title;
    private final String body;
    private final String advertiser;
    private final String callToAction;
    private final Double starRating;
    private final float mediaContentAspectRatio;
    private final View mediaView;
    private final View optionsView;
    private final MaxNativeAdImage icon;
    private final MaxNativeAdImage mainImage;
    private boolean expired;

    public MaxNativeAd(Builder builder) {
        title = builder.title;
        body = builder.body;
        advertiser = builder.advertiser;
        callToAction = builder.callToAction;
        starRating = builder.starRating;
        mediaContentAspectRatio = builder.mediaContentAspectRatio;
        mediaView = builder.mediaView;
        optionsView = builder.optionsView;
        icon = builder.icon;
        mainImage = builder.mainImage;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Double getStarRating() {
        return starRating;
    }

    public float getMediaContentAspectRatio() {
        return mediaContentAspectRatio;
    }

    public View getMediaView() {
        return mediaView;
    }

    public View getOptionsView() {
        return optionsView;
    }

    public MaxNativeAdImage getIcon() {
        return icon;
    }

    public MaxNativeAdImage getMainImage() {
        return mainImage;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    /** Registers the clickable views of a rendered ad; true when the network took them. */
    public boolean prepareForInteraction(List<View> clickableViews, ViewGroup container) {
        return false;
    }

    public boolean isContainerClickable() {
        return false;
    }

    public boolean shouldPrepareViewForInteractionOnMainThread() {
        return true;
    }

    /** An image of the ad: a drawable, or the address of one. */
    public static final class MaxNativeAdImage {
        private final Drawable drawable;
        private final Uri uri;

        public MaxNativeAdImage(Drawable drawable) {
            this.drawable = drawable;
            uri = null;
        }

        public MaxNativeAdImage(Uri uri) {
            drawable = null;
            this.uri = uri;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Uri getUri() {
            return uri;
        }
    }

    public static final class Builder {
        private String title;
        private String body;
        private String advertiser;
        private String callToAction;
        private Double starRating;
        private float mediaContentAspectRatio;
        private View mediaView;
        private View optionsView;
        private MaxNativeAdImage icon;
        private MaxNativeAdImage mainImage;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setAdvertiser(String advertiser) {
            this.advertiser = advertiser;
            return this;
        }

        public Builder setCallToAction(String callToAction) {
            this.callToAction = callToAction;
            return this;
        }

        public Builder setStarRating(Double starRating) {
            this.starRating = starRating;
            return this;
        }

        public Builder setMediaContentAspectRatio(float ratio) {
            mediaContentAspectRatio = ratio;
            return this;
        }

        public Builder setMediaView(View view) {
            mediaView = view;
            return this;
        }

        public Builder setOptionsView(View view) {
            optionsView = view;
            return this;
        }

        public Builder setIcon(MaxNativeAdImage icon) {
            this.icon = icon;
            return this;
        }

        public Builder setMainImage(MaxNativeAdImage image) {
            mainImage = image;
            return this;
        }
    }
}
