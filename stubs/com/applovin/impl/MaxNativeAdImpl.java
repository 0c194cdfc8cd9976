// Stand-in for the AppLovin MAX SDK (not on any registry): MaxNativeAdImpl, a native ad that a MAX
// unit loaded from MAX's own demand, with its assets (MaxNativeAd) and its impression flags:
// getImpressionCounted() counted, getViewed() seen.
package com.applovin.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.nativeAds.MaxNativeAd;

import java.util.concurrent.atomic.AtomicBoolean;

public final class MaxNativeAdImpl extends MaxAdImpl {
    private final MaxNativeAd nativeAd;
    private final AtomicBoolean impression = new AtomicBoolean();
    private final AtomicBoolean viewed = new AtomicBoolean();

    public MaxNativeAdImpl(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.NATIVE);
        ImageView media = new ImageView(context);
        media.setImageDrawable(new ColorDrawable(Color.rgb(0x0d, 0x47, 0xa1)));
        ImageView options = new ImageView(context);
        options.setImageDrawable(new ColorDrawable(Color.GRAY));
        nativeAd = new MaxNativeAd(new MaxNativeAd.Builder()
                .setTitle("MAX native ad")
                .setBody("An ad of the MAX unit " + adUnitId)
                .setAdvertiser(getNetworkName())
                .setCallToAction("Open")
                .setMediaContentAspectRatio(16f / 9f)
                .setMediaView(media)
                .setOptionsView(options)
                .setIcon(new MaxNativeAd.MaxNativeAdImage(new ColorDrawable(Color.rgb(0xff, 0x8f, 0x00)))));
    }

    @Override
    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }

    public AtomicBoolean getImpressionCounted() {
        return impression;
    }

    public AtomicBoolean getViewed() {
        return viewed;
    }
}
