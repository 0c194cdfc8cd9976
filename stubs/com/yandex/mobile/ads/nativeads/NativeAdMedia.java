// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): the media asset of a native ad.
package com.yandex.mobile.ads.nativeads;

public final class NativeAdMedia {
    private final float aspectRatio;
    private final boolean hasVideo;

    NativeAdMedia(float aspectRatio, boolean hasVideo) {
        this.aspectRatio = aspectRatio;
        this.hasVideo = hasVideo;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public boolean getHasVideo() {
        return hasVideo;
    }
}
