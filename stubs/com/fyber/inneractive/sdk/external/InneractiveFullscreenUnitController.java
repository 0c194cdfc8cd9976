// Stand-in for the DT Exchange SDK (com.fyber.inneractive.sdk, not on any registry):
// InneractiveFullscreenUnitController, which shows a spot's full-screen ad (interstitial or
// rewarded).
package com.fyber.inneractive.sdk.external;

import android.app.Activity;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private InneractiveFullscreenAdEventsListenerWithImpressionData eventsListener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;

    /** The stand-in plays no video, so the content controller changes nothing. */
    public void addContentController(InneractiveFullscreenVideoContentController controller) {
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListenerWithImpressionData listener) {
        eventsListener = listener;
    }

    /** With a rewarded listener the ad is rewarded: it calls onAdRewarded when it ends. */
    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        rewardedListener = listener;
    }

    /**
     * Shows the spot's ad once, posting on the main looper its impression with its data, the reward
     * of a rewarded ad and the dismiss. An ad that is not ready (not loaded, shown or destroyed)
     * calls onAdEnteredErrorState with AdDisplayError instead, and an expired one with
     * AdExpiredError.
     */
    public void show(Activity activity) {
        final InneractiveAdSpot spot = this.spot;
        final InneractiveFullscreenAdEventsListenerWithImpressionData listener = eventsListener;
        if (spot == null || listener == null) return;
        if (!spot.isReady() || spot.isExpired()) {
            final AdDisplayError error = spot.isReady() ? new AdExpiredError() : new AdDisplayError("Ad is not ready");
            InneractiveAdManager.post(() -> listener.onAdEnteredErrorState(spot, error));
            return;
        }
        spot.markShown();
        final ImpressionData data = spot.impressionData();
        InneractiveAdManager.post(() -> listener.onAdImpression(spot, data));
        final InneractiveFullScreenAdRewardedListener rewarded = rewardedListener;
        if (rewarded != null) InneractiveAdManager.post(() -> rewarded.onAdRewarded(spot));
        InneractiveAdManager.post(() -> listener.onAdDismissed(spot));
    }

    public static class AdExpiredError extends AdDisplayError {
        public AdExpiredError() {
            super("Ad expired");
        }
    }
}
