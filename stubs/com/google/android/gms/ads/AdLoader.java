// Stand-in for Google Mobile Ads (not on Maven Central): AdLoader, the loader of native ads. A load
// (rules in Delivery) gives the native ad listener Google's own ad, whose assets are made from the
// request (texts naming the ad unit, plain coloured images), or a custom event's mapped ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.ads.internal.Delivery;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.NativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.List;

public final class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        Context context = builder.context;
        AdListener listener = builder.adListener;
        NativeAdOptions options = builder.options != null ? builder.options : new NativeAdOptions.Builder().build();
        // Google's own ad here is built from the ad unit id and plain coloured images, where the
        // real loader fills with a creative served for the request.
        Runnable ownFill = () -> deliver(new NativeAd(new ResponseInfo(Delivery.ADMOB, new Bundle()), ownAssets(options), listener));
        Delivery.load(context, builder.adUnitId, request, error -> {
            if (listener != null) listener.onAdFailedToLoad(error);
        }, (adapter, server, extras) -> adapter.loadNativeAdMapper(
                new MediationNativeAdConfiguration(context, server, extras, options),
                new MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback>() {
                    @Override
                    public MediationNativeAdCallback onSuccess(NativeAdMapper mapper) {
                        NativeAd ad = new NativeAd(new ResponseInfo(adapter.getClass().getName(), server), mapper, listener);
                        Delivery.post(() -> deliver(ad));
                        return ad.events;
                    }

                    @Override
                    public void onFailure(AdError error) {
                        // A failed custom event falls back to Google's own ad, which always fills
                        // in this stub; the real SDK moves to the next network in the mediation
                        // chain and can end with no fill.
                        Delivery.post(ownFill);
                    }
                }), ownFill);
    }

    private void deliver(NativeAd ad) {
        if (builder.nativeListener != null) builder.nativeListener.onNativeAdLoaded(ad);
    }

    private NativeAdMapper ownAssets(NativeAdOptions options) {
        NativeAdMapper assets = new NativeAdMapper();
        assets.setHeadline("Google ad " + builder.adUnitId);
        assets.setBody("Stand-in native ad for Google ad unit " + builder.adUnitId);
        assets.setCallToAction("Learn more");
        assets.setAdvertiser("Google advertiser");
        assets.setIcon(image(Color.rgb(52, 168, 83)));
        List<NativeAd.Image> images = new ArrayList<>();
        images.add(image(Color.rgb(66, 133, 244)));
        if (options.shouldRequestMultipleImages()) images.add(image(Color.rgb(251, 188, 5)));
        assets.setImages(images);
        assets.setMediaContentAspectRatio(16f / 9f);
        return assets;
    }

    private static NativeAd.Image image(int color) {
        Drawable drawable = new ColorDrawable(color);
        return new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return drawable;
            }

            @Override
            public Uri getUri() {
                // These images have no Uri, unlike the images of a real served ad, which carry
                // their image location.
                return null;
            }

            @Override
            public double getScale() {
                return 1.0;
            }
        };
    }

    public static final class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;
        private NativeAdOptions options;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
