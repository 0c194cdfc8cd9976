// Stand-in for Google Mobile Ads (not on Maven Central): MediaContent, the main image or video of a
// native ad and its aspect ratio.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class MediaContent {
    private final float aspectRatio;
    private final boolean hasVideoContent;
    private final Drawable mainImage;
    private final View mediatedView;

    /** The media of an ad: its main image, or [mediatedView], the media view of a custom event. */
    public MediaContent(float aspectRatio, boolean hasVideoContent, Drawable mainImage, View mediatedView) {
        this.aspectRatio = aspectRatio;
        this.hasVideoContent = hasVideoContent;
        this.mainImage = mainImage;
        this.mediatedView = mediatedView;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public boolean hasVideoContent() {
        return hasVideoContent;
    }

    public Drawable getMainImage() {
        return mainImage;
    }

    View getMediatedView() {
        return mediatedView;
    }
}
