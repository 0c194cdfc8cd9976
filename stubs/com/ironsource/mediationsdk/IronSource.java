// Stand-in for the ironSource SDK (not on any registry): IronSource, the demand-only API (loads and
// shows of interstitial, rewarded video and banner instances, each answered through the one listener
// of its format on the main looper) and the bidding data.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.internal.SdkState;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Shows here display nothing: a ready instance's show only posts the listener events in order,
 * which are opened, then rewarded for rewarded video, then closed, whereas the library presents a
 * full-screen ad between them. A loaded banner is a plain labelled TextView rather than an ad
 * creative.
 */
public final class IronSource {
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedListener;
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> readyRewarded = new HashSet<>();
    private static final Map<String, ISDemandOnlyBannerLayout> banners = new HashMap<>();

    private IronSource() {
    }

    /** The token that a bid request carries for ironSource's bidders; null before initialization. */
    public static String getISDemandOnlyBiddingData(Context context) {
        return SdkState.biddingToken();
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    /** Posts onInterstitialAdReady, or onInterstitialAdLoadFailed (see loadError). */
    public static void loadISDemandOnlyInterstitial(Activity activity, final String instanceId) {
        // Loads here make no ad request and finish at once; success depends only on initialization
        // and the form of the instance id, as checked in loadError.
        final IronSourceError error = loadError(instanceId);
        SdkState.post(() -> {
            if (error == null) readyInterstitials.add(instanceId);
            if (interstitialListener == null) return;
            if (error != null) interstitialListener.onInterstitialAdLoadFailed(instanceId, error);
            else interstitialListener.onInterstitialAdReady(instanceId);
        });
    }

    /** Posts onRewardedVideoAdLoadSuccess, or onRewardedVideoAdLoadFailed. */
    public static void loadISDemandOnlyRewardedVideo(Activity activity, final String instanceId) {
        final IronSourceError error = loadError(instanceId);
        SdkState.post(() -> {
            if (error == null) readyRewarded.add(instanceId);
            if (rewardedListener == null) return;
            if (error != null) rewardedListener.onRewardedVideoAdLoadFailed(instanceId, error);
            else rewardedListener.onRewardedVideoAdLoadSuccess(instanceId);
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewarded.contains(instanceId);
    }

    /** Posts opened and closed, or show failed (code 1023) when the instance is not ready. */
    public static void showISDemandOnlyInterstitial(final String instanceId) {
        final boolean ready = readyInterstitials.remove(instanceId);
        final ISDemandOnlyInterstitialListener listener = interstitialListener;
        if (listener == null) return;
        if (!ready) {
            SdkState.post(() -> listener.onInterstitialAdShowFailed(instanceId, notReady()));
            return;
        }
        SdkState.post(() -> listener.onInterstitialAdOpened(instanceId));
        SdkState.post(() -> listener.onInterstitialAdClosed(instanceId));
    }

    /** Posts opened, rewarded and closed, or show failed (code 1023) when the instance is not ready. */
    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        final boolean ready = readyRewarded.remove(instanceId);
        final ISDemandOnlyRewardedVideoListener listener = rewardedListener;
        if (listener == null) return;
        if (!ready) {
            SdkState.post(() -> listener.onRewardedVideoAdShowFailed(instanceId, notReady()));
            return;
        }
        SdkState.post(() -> listener.onRewardedVideoAdOpened(instanceId));
        SdkState.post(() -> listener.onRewardedVideoAdRewarded(instanceId));
        SdkState.post(() -> listener.onRewardedVideoAdClosed(instanceId));
    }

    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        return new ISDemandOnlyBannerLayout(activity, size);
    }

    /**
     * Loads a banner into the layout: posts onBannerAdLoaded with the banner's view in the layout, or
     * onBannerAdLoadFailed; onBannerAdShown is posted when the view is attached to a window.
     */
    public static void loadISDemandOnlyBanner(Activity activity, final ISDemandOnlyBannerLayout layout,
                                              final String instanceId) {
        final IronSourceError error = loadError(instanceId);
        SdkState.post(() -> {
            ISDemandOnlyBannerListener listener = layout.getBannerDemandOnlyListener();
            if (error != null) {
                if (listener != null) listener.onBannerAdLoadFailed(instanceId, error);
                return;
            }
            TextView view = new TextView(layout.getContext());
            view.setText("ironSource " + instanceId);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.rgb(20, 70, 160));
            view.setOnClickListener(v -> {
                ISDemandOnlyBannerListener l = layout.getBannerDemandOnlyListener();
                if (l != null) l.onBannerAdClicked(instanceId);
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    SdkState.post(() -> {
                        ISDemandOnlyBannerListener l = layout.getBannerDemandOnlyListener();
                        if (l != null) l.onBannerAdShown(instanceId);
                    });
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            layout.attachBanner(view);
            banners.put(instanceId, layout);
            if (listener != null) listener.onBannerAdLoaded(instanceId);
        });
    }

    public static void destroyISDemandOnlyBanner(String instanceId) {
        ISDemandOnlyBannerLayout layout = banners.remove(instanceId);
        if (layout != null) layout.destroyBanner();
    }

    /** Code 600 before initialization, 1020 for an instance id that is empty or not a number. */
    private static IronSourceError loadError(String instanceId) {
        String[] error = SdkState.checkLoad(instanceId);
        if (error != null) return new IronSourceError(Integer.parseInt(error[0]), error[1]);
        if (!instanceId.matches("[0-9]+")) return new IronSourceError(1020, "Invalid instance id: " + instanceId);
        return null;
    }

    private static IronSourceError notReady() {
        return new IronSourceError(1023, "The ad is not ready to show");
    }
}
