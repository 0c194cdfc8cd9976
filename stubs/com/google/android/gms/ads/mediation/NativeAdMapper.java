// Stand-in for Google Mobile Ads (not on Maven Central): NativeAdMapper, the assets of a mediated
// native ad as its adapter sets them, and whether the adapter records clicks and impressions itself.
package com.google.android.gms.ads.mediation;

import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAdMapper {
    private String headline;
    private String body;
    private String callToAction;
    private String advertiser;
    private String store;
    private String price;
    private Double starRating;
    private NativeAd.Image icon;
    private List<NativeAd.Image> images = new ArrayList<>();
    private View mediaView;
    private float mediaContentAspectRatio;
    private boolean hasVideoContent;
    private boolean overrideClickHandling;
    private boolean overrideImpressionRecording;

    public final void setHeadline(String headline) {
        this.headline = headline;
    }

    public final String getHeadline() {
        return headline;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final String getBody() {
        return body;
    }

    public final void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public final String getCallToAction() {
        return callToAction;
    }

    public final void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public final String getAdvertiser() {
        return advertiser;
    }

    public final void setStore(String store) {
        this.store = store;
    }

    public final String getStore() {
        return store;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final String getPrice() {
        return price;
    }

    public final void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    public final Double getStarRating() {
        return starRating;
    }

    public final void setIcon(NativeAd.Image icon) {
        this.icon = icon;
    }

    public final NativeAd.Image getIcon() {
        return icon;
    }

    public final void setImages(List<NativeAd.Image> images) {
        this.images = images;
    }

    public final List<NativeAd.Image> getImages() {
        return images;
    }

    public final void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public final View getMediaView() {
        return mediaView;
    }

    public final void setMediaContentAspectRatio(float ratio) {
        mediaContentAspectRatio = ratio;
    }

    public final float getMediaContentAspectRatio() {
        return mediaContentAspectRatio;
    }

    public final void setHasVideoContent(boolean hasVideoContent) {
        this.hasVideoContent = hasVideoContent;
    }

    public final boolean getHasVideoContent() {
        return hasVideoContent;
    }

    /** True when the adapter reports the ad's clicks itself, so Google does not. */
    public final void setOverrideClickHandling(boolean override) {
        overrideClickHandling = override;
    }

    public final boolean getOverrideClickHandling() {
        return overrideClickHandling;
    }

    /** True when the adapter reports the ad's impression itself, so Google does not. */
    public final void setOverrideImpressionRecording(boolean override) {
        overrideImpressionRecording = override;
    }

    public final boolean getOverrideImpressionRecording() {
        return overrideImpressionRecording;
    }
}
