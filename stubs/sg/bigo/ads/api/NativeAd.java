// Stand-in for the Bigo Ads SDK (not on any registry): NativeAd, a loaded native ad with its text
// assets and the registration of the app's views for impression and clicks.
package sg.bigo.ads.api;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public final class NativeAd extends Ad {
    public enum CreativeType {
        IMAGE,
        VIDEO
    }

    private static final int PLACEHOLDER_COLOR = Color.rgb(0x3F, 0x51, 0xB5);

    private final List<View> clickableViews = new ArrayList<>();
    private final View.OnClickListener clickHandler = v -> {
        AdInteractionListener target = this.listener;
        if (!isDestroyed() && target != null) target.onAdClicked();
    };
    private AdInteractionListener listener;
    private ViewGroup container;
    private MediaView mediaView;
    private View iconView;
    private AdOptionsView adOptionsView;
    private boolean impressionPosted;

    NativeAd(String slotId, String bid) {
        super(slotId, bid);
    }

    /**
     * Fixed text built from the slot id, while the Bigo SDK gives the title of the loaded
     * creative.
     */
    public String getTitle() {
        return "Bigo ad " + slotId();
    }

    public String getDescription() {
        return "Stand-in native ad for Bigo slot " + slotId();
    }

    public String getCallToAction() {
        return "Learn more";
    }

    public String getAdvertiser() {
        return "Bigo advertiser " + slotId();
    }

    /** Empty: the stand-in's ads carry no warning text. */
    public String getWarning() {
        return "";
    }

    /** The stand-in's creatives are images, drawn as a plain color. */
    public CreativeType getCreativeType() {
        return CreativeType.IMAGE;
    }

    public boolean hasIcon() {
        return true;
    }

    /**
     * Always 16:9 in this stub, while in the Bigo SDK the ratio follows the loaded media.
     */
    public float getMediaContentAspectRatio() {
        return 16f / 9f;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Binds the ad to the app's views: draws the media and the icon (into an ImageView), makes
     * each clickable view call onAdClicked, and posts onAdImpression on the first registration.
     * A later registration replaces the earlier one. Ignored after destroy.
     */
    public void registerViewForInteraction(ViewGroup container, MediaView mediaView,
                                           View iconView, AdOptionsView adOptionsView,
                                           List<View> clickableViews) {
        if (isDestroyed()) return;
        unbindClicks();
        this.container = container;
        this.mediaView = mediaView;
        this.iconView = iconView;
        this.adOptionsView = adOptionsView;
        if (mediaView != null) {
            mediaView.setBackgroundColor(PLACEHOLDER_COLOR);
        }
        if (iconView instanceof ImageView) {
            ((ImageView) iconView).setImageDrawable(new ColorDrawable(PLACEHOLDER_COLOR));
        }
        if (clickableViews != null) {
            for (View view : clickableViews) {
                if (view != null) {
                    view.setOnClickListener(clickHandler);
                    this.clickableViews.add(view);
                }
            }
        }
        if (!impressionPosted) {
            impressionPosted = true;
            post(() -> {
                AdInteractionListener target = listener;
                if (!isDestroyed() && target != null) target.onAdImpression();
            });
        }
    }

    /** Also releases the registered views and their click listeners. */
    @Override
    public void destroy() {
        super.destroy();
        unbindClicks();
        container = null;
        mediaView = null;
        iconView = null;
        adOptionsView = null;
        listener = null;
    }

    private void unbindClicks() {
        for (View view : clickableViews) {
            view.setOnClickListener(null);
        }
        clickableViews.clear();
    }
}
