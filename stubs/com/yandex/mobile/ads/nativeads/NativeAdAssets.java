// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): the assets of a native ad.
// The stand-in's ads carry a title, body, call to action, domain and sponsored label made from the
// ad unit id, an icon and an image drawn as plain colours, and media of the image's shape; no price,
// rating, review count or warning.
package com.yandex.mobile.ads.nativeads;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public final class NativeAdAssets {
    private final String adUnitId;
    private final NativeAdImage icon;
    private final NativeAdImage image;

    NativeAdAssets(String adUnitId) {
        this.adUnitId = adUnitId;
        icon = new NativeAdImage(box(Color.rgb(0xFB, 0xC0, 0x2D), 64, 64));
        image = new NativeAdImage(box(Color.rgb(0x1E, 0x88, 0xE5), 1200, 675));
    }

    private static GradientDrawable box(int color, int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setSize(width, height);
        return drawable;
    }

    public String getTitle() {
        return "Yango ad " + adUnitId;
    }

    public String getBody() {
        return "Stand-in native ad for Yango unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Install";
    }

    public String getDomain() {
        return adUnitId + ".example";
    }

    public String getSponsored() {
        return "Ad";
    }

    public String getPrice() {
        return null;
    }

    public Float getRating() {
        return null;
    }

    public String getReviewCount() {
        return null;
    }

    public NativeAdWarning getWarning() {
        return null;
    }

    public NativeAdImage getIcon() {
        return icon;
    }

    public NativeAdImage getImage() {
        return image;
    }

    public NativeAdMedia getMedia() {
        return new NativeAdMedia(1200f / 675f, false);
    }

    public boolean isFeedbackAvailable() {
        return true;
    }
}
