// Stand-in for the Bigo Ads SDK (not on any registry): BannerAd, a loaded banner with its view and
// its size in dp.
package sg.bigo.ads.api;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import sg.bigo.ads.internal.SdkState;

public final class BannerAd extends Ad {
    private final AdSize size;
    private AdInteractionListener listener;
    private FrameLayout view;
    private boolean impressed;

    BannerAd(String slotId, String bid, AdSize size) {
        super(slotId, bid);
        this.size = size;
    }

    /** Width in dp. */
    public int getWidth() {
        return size.width();
    }

    /** Height in dp. */
    public int getHeight() {
        return size.height();
    }

    /**
     * The banner's view, made once and sized from the ad size; a click on it calls onAdClicked, and
     * its first attachment to a window posts onAdImpression. Null after destroy.
     */
    public View adView() {
        if (isDestroyed()) return null;
        if (view == null) {
            // Loaded ads exist only after init, so the context is set.
            Context context = SdkState.appContext();
            FrameLayout frame = new FrameLayout(context);
            TextView text = new TextView(context);
            // A fixed placeholder text stands where the real SDK renders the ad's creative.
            text.setText("Bigo stand-in banner");
            text.setGravity(Gravity.CENTER);
            frame.addView(text, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frame.setLayoutParams(new ViewGroup.LayoutParams(
                    AdSize.dp2px(context, getWidth()), AdSize.dp2px(context, getHeight())));
            frame.setOnClickListener(v -> {
                AdInteractionListener target = listener;
                if (!isDestroyed() && target != null) target.onAdClicked();
            });
            frame.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    AdInteractionListener target = listener;
                    if (!impressed && !isDestroyed() && target != null) {
                        impressed = true;
                        post(target::onAdImpression);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            view = frame;
        }
        return view;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** Also detaches the banner's view from its parent. */
    @Override
    public void destroy() {
        super.destroy();
        if (view != null) {
            view.setOnClickListener(null);
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            view = null;
        }
        listener = null;
    }
}
