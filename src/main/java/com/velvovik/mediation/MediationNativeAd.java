package com.velvovik.mediation;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvovik.internal.content.nativead.AppInfoNativeAd;
import com.velvovik.mediation.api.MediationAdListener;
import com.velvovik.mediation.core.MediationAd;
import com.velvovik.mediation.core.ScreenAd;
import com.velvovik.sdk.nativead.NativeAssets;

/**
 * Loaded native content: the assets that a network gives, and the views it draws its media and
 * AdChoices into. The SDK binds the assets into the app's views, then hands the views to the
 * network in onRenderedInView. Loaded for a full-screen format, it is shown in an AppInfoNativeAd dialog.
 */
public abstract class MediationNativeAd extends MediationAd implements ScreenAd {
    public String headline;
    public String body;
    public String callToAction;
    public String advertiser;
    public String store;
    public String price;
    public String adLabel;
    public String reviewCount;
    /**
     * Boxed so that null can mean the network gave no rating.
     */
    public Double starRating;
    public Drawable icon;
    public Uri iconUri;
    /** The main image, for a network that gives an image rather than a media view. */
    public Drawable mediaImage;
    public Uri mediaImageUri;
    /** The least height, in dp, of a template that shows the media. */
    public int mediaContentHeightRequired;
    public float mediaContentAspectRatio;
    public boolean hasMediaContent;
    public boolean hasVideoContent;
    public boolean hasAdChoices;

    /**
     * Null by default. A network without a media view gives its image in mediaImage instead.
     */
    @Nullable
    public View createMediaContentView(@NonNull Context context) {
        return null;
    }

    /**
     * Null by default, for a network that draws no AdChoices view of its own.
     */
    @Nullable
    public View createAdChoicesContentView(@NonNull Context context) {
        return null;
    }

    /** Registers the bound [view] with the network, which tracks its impression and clicks. */
    public abstract void onRenderedInView(@NonNull ViewGroup view, @NonNull ViewGroup container,
                                          @NonNull NativeAssets assets, @NonNull MediationAdListener listener);

    /**
     * Empty by default, for a network that has nothing to undo when its views are detached.
     */
    public void onDetachFromView(@NonNull ViewGroup view, @NonNull ViewGroup container, @NonNull NativeAssets assets) {
    }

    /** Opens the dialog on the listener's activity; its template tells the shown and click events, its dismiss the close. */
    @Override
    public void showScreen(@NonNull MediationAdListener listener) {
        Activity activity = listener.getActivity(this);
        // Without an activity no dialog opens, and the listener hears nothing of this show.
        if (activity == null) return;
        AppInfoNativeAd dialog = new AppInfoNativeAd(activity, this);
        // Set before show, so a dismissal at any point reaches onAdDismissed.
        dialog.setOnDismissListener(d -> listener.onAdDismissed(this));
        dialog.show();
    }
}
