// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): which of the app's views
// shows which asset of a native ad.
package com.yandex.mobile.ads.nativeads;

import android.widget.ImageView;
import android.widget.TextView;

public final class NativeAdViewBinder {
    final NativeAdView adView;
    final TextView titleView;
    final TextView domainView;
    final TextView callToActionView;
    final TextView priceView;
    final TextView sponsoredView;
    final TextView reviewCountView;
    final TextView bodyView;
    final TextView warningView;
    final ImageView iconView;
    final MediaView mediaView;
    final ImageView feedbackView;

    private NativeAdViewBinder(Builder builder) {
        adView = builder.adView;
        titleView = builder.titleView;
        domainView = builder.domainView;
        callToActionView = builder.callToActionView;
        priceView = builder.priceView;
        sponsoredView = builder.sponsoredView;
        reviewCountView = builder.reviewCountView;
        bodyView = builder.bodyView;
        warningView = builder.warningView;
        iconView = builder.iconView;
        mediaView = builder.mediaView;
        feedbackView = builder.feedbackView;
    }

    public static final class Builder {
        private final NativeAdView adView;
        private TextView titleView;
        private TextView domainView;
        private TextView callToActionView;
        private TextView priceView;
        private TextView sponsoredView;
        private TextView reviewCountView;
        private TextView bodyView;
        private TextView warningView;
        private ImageView iconView;
        private MediaView mediaView;
        private ImageView feedbackView;

        public Builder(NativeAdView adView) {
            this.adView = adView;
        }

        public Builder setTitleView(TextView view) {
            titleView = view;
            return this;
        }

        public Builder setDomainView(TextView view) {
            domainView = view;
            return this;
        }

        public Builder setCallToActionView(TextView view) {
            callToActionView = view;
            return this;
        }

        public Builder setPriceView(TextView view) {
            priceView = view;
            return this;
        }

        public Builder setSponsoredView(TextView view) {
            sponsoredView = view;
            return this;
        }

        public Builder setReviewCountView(TextView view) {
            reviewCountView = view;
            return this;
        }

        public Builder setBodyView(TextView view) {
            bodyView = view;
            return this;
        }

        public Builder setWarningView(TextView view) {
            warningView = view;
            return this;
        }

        public Builder setIconView(ImageView view) {
            iconView = view;
            return this;
        }

        public Builder setMediaView(MediaView view) {
            mediaView = view;
            return this;
        }

        public Builder setFeedbackView(ImageView view) {
            feedbackView = view;
            return this;
        }

        public NativeAdViewBinder build() {
            return new NativeAdViewBinder(this);
        }
    }
}
