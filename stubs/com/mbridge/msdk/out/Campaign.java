// Stand-in for the Mintegral SDK (not on any registry): a loaded native campaign, its texts and
// rating, and its icon and image, which are there once fetched. A fetch makes the image as a plain
// colour and posts it with its type (2 the icon, 3 the image).
package com.mbridge.msdk.out;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.mbridge.msdk.MBridgeSDK;

public class Campaign {
    private static final int ICON_COLOR = 0xFF3F51B5;
    private static final int IMAGE_COLOR = 0xFF90A4AE;

    private final String appName;
    private final String appDesc;
    private final String adCall;
    private final double rating;
    private final String numberRating;
    private final String iconUrl;
    private final String imageUrl;
    private Drawable iconDrawable;
    private Drawable bigDrawable;

    protected Campaign(String appName, String appDesc, String adCall, double rating, String numberRating,
                       String iconUrl, String imageUrl) {
        this.appName = appName;
        this.appDesc = appDesc;
        this.adCall = adCall;
        this.rating = rating;
        this.numberRating = numberRating;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getAdCall() {
        return adCall;
    }

    public double getRating() {
        return rating;
    }

    public String getNumberRating() {
        return numberRating;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public Drawable getBigDrawable() {
        return bigDrawable;
    }

    public void loadIconUrlAsyncWithBlock(final OnImageLoadListener listener) {
        MBridgeSDK.post(() -> {
            iconDrawable = new ColorDrawable(ICON_COLOR);
            listener.loadSuccess(iconDrawable, 2);
        });
    }

    public void loadImageUrlAsyncWithBlock(final OnImageLoadListener listener) {
        MBridgeSDK.post(() -> {
            bigDrawable = new ColorDrawable(IMAGE_COLOR);
            listener.loadSuccess(bigDrawable, 3);
        });
    }
}
