// Stand-in for Google Mobile Ads (not on Maven Central): MediaView, the view of a native ad's media:
// its main image, or the media view of a custom event.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class MediaView extends FrameLayout {
    private ImageView.ScaleType imageScaleType = ImageView.ScaleType.CENTER_CROP;

    public MediaView(Context context) {
        super(context);
    }

    public void setMediaContent(MediaContent content) {
        removeAllViews();
        if (content == null) return;
        View media = content.getMediatedView();
        // No video is ever played here, unlike Google's MediaView; only the main image or mediated
        // view is shown.
        if (media == null) {
            ImageView image = new ImageView(getContext());
            image.setImageDrawable(content.getMainImage());
            image.setScaleType(imageScaleType);
            media = image;
        } else if (media.getParent() instanceof ViewGroup) {
            ((ViewGroup) media.getParent()).removeView(media);
        }
        addView(media, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageScaleType = scaleType;
        if (getChildCount() > 0 && getChildAt(0) instanceof ImageView) {
            ((ImageView) getChildAt(0)).setScaleType(scaleType);
        }
    }
}
