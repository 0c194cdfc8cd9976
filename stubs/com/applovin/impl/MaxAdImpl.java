// Stand-in for the AppLovin MAX SDK (not on any registry): MaxAdImpl, the MAX ad that a unit loaded
// from MAX's own demand: it names the adapter that filled (getAdapterName()) and holds the view of
// a banner (getView()).
package com.applovin.impl;

import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

public class MaxAdImpl extends MaxAdValues implements MaxAd {
    /** The adapter of MAX's own demand. */
    static final String ADAPTER = "com.applovin.mediation.adapters.AppLovinMediationAdapter";
    private static final AtomicInteger creativeCounter = new AtomicInteger();

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String creativeId;
    private final MaxAdWaterfallInfo waterfall;
    private final AppLovinSdkUtils.Size size;
    private View view;

    public MaxAdImpl(String adUnitId, MaxAdFormat format) {
        this(adUnitId, format, sizeOf(format));
    }

    public MaxAdImpl(String adUnitId, MaxAdFormat format, AppLovinSdkUtils.Size size) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.size = size;
        creativeId = adUnitId + "-" + creativeCounter.incrementAndGet();
        waterfall = new MaxAdWaterfallInfo(Collections.singletonList(new MaxNetworkResponseInfo(
                MaxNetworkResponseInfo.AdLoadState.AD_LOADED, new MaxMediatedNetworkInfo(ADAPTER))));
    }

    /** The standard size of a banner format in dp; 0x0 for the others. */
    public static AppLovinSdkUtils.Size sizeOf(MaxAdFormat format) {
        if (format == MaxAdFormat.BANNER) return new AppLovinSdkUtils.Size(320, 50);
        if (format == MaxAdFormat.LEADER) return new AppLovinSdkUtils.Size(728, 90);
        if (format == MaxAdFormat.MREC) return new AppLovinSdkUtils.Size(300, 250);
        return new AppLovinSdkUtils.Size(0, 0);
    }

    /** The class name of the adapter that filled. */
    public String getAdapterName() {
        return ADAPTER;
    }

    /** The ad's view, for a banner; null otherwise. */
    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public AppLovinSdkUtils.Size getSize() {
        return size;
    }

    /** MAX's own demand reports no price: the revenue is an estimate of nothing. */
    @Override
    public double getRevenue() {
        return 0;
    }

    @Override
    public String getRevenuePrecision() {
        return "estimated";
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    @Override
    public String getNetworkPlacement() {
        return adUnitId;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }

    @Override
    public MaxNativeAd getNativeAd() {
        return null;
    }
}
