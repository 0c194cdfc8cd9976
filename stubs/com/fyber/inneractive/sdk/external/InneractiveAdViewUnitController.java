// Stand-in for the DT Exchange SDK (com.fyber.inneractive.sdk, not on any registry):
// InneractiveAdViewUnitController, which draws a spot's banner ad into a view.
package com.fyber.inneractive.sdk.external;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListenerWithImpressionData eventsListener;
    private boolean impressed;

    public void setEventsListener(InneractiveAdViewEventsListenerWithImpressionData listener) {
        eventsListener = listener;
    }

    /**
     * Draws the loaded ad into the parent, in place of what it held, filling it. A click on the ad
     * calls onAdClicked; its first attachment to a window posts its impression with its data.
     * Nothing is drawn while the spot is not ready.
     */
    public void bindView(ViewGroup parent) {
        final InneractiveAdSpot spot = this.spot;
        if (spot == null || !spot.isReady()) return;
        TextView ad = new TextView(parent.getContext());
        ad.setText("DT Exchange stand-in banner");
        ad.setGravity(Gravity.CENTER);
        parent.removeAllViews();
        parent.addView(ad, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ad.setOnClickListener(v -> {
            InneractiveAdViewEventsListenerWithImpressionData listener = eventsListener;
            if (!spot.isDestroyed() && listener != null) listener.onAdClicked(spot);
        });
        ad.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                InneractiveAdViewEventsListenerWithImpressionData listener = eventsListener;
                if (impressed || spot.isDestroyed() || listener == null) return;
                impressed = true;
                final ImpressionData data = spot.impressionData();
                InneractiveAdManager.post(() -> listener.onAdImpression(spot, data));
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
