// Stand-in for Google Mobile Ads (not on Maven Central): what the full-screen ads (interstitial,
// rewarded, app open) share: their load, show and callbacks (stand-in internals, not the SDK's API).
package com.google.android.gms.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

public abstract class FullScreenAd {
    /** A custom event's load of one format, answering [callback]. */
    public interface CustomStart<A, C> {
        void start(Adapter adapter, Bundle serverParameters, Bundle mediationExtras, MediationAdLoadCallback<A, C> callback);
    }

    private final ResponseInfo responseInfo;
    private final Consumer<Context> mediatedShow;
    private final Relay relay = new Relay();
    private FullScreenContentCallback callback;
    private OnPaidEventListener onPaidEventListener;
    private OnUserEarnedRewardListener rewardListener;
    private boolean shown;

    /** An ad of [responseInfo]; [mediatedShow] shows a custom event's ad, null for Google's own. */
    protected FullScreenAd(ResponseInfo responseInfo, Consumer<Context> mediatedShow) {
        this.responseInfo = responseInfo;
        this.mediatedShow = mediatedShow;
    }

    /**
     * Loads as Delivery.load says: Google's own ad is made by [own]; a custom event's ad, started
     * by [start], is made by [mediated] and reports its events to this ad's callbacks.
     */
    @SuppressWarnings("unchecked")
    protected static <A, C, T extends FullScreenAd> void load(Context context, String adUnitId, AdRequest request,
            AdLoadCallback<T> callback, Function<ResponseInfo, T> own, BiFunction<ResponseInfo, A, T> mediated,
            CustomStart<A, C> start) {
        Runnable ownFill = () -> callback.onAdLoaded(own.apply(new ResponseInfo(Delivery.ADMOB, new Bundle())));
        Delivery.load(context, adUnitId, request, callback::onAdFailedToLoad, (adapter, server, extras) ->
                start.start(adapter, server, extras, new MediationAdLoadCallback<A, C>() {
                    @Override
                    public C onSuccess(A ad) {
                        T fullScreen = mediated.apply(new ResponseInfo(adapter.getClass().getName(), server), ad);
                        Delivery.post(() -> callback.onAdLoaded(fullScreen));
                        return (C) ((FullScreenAd) fullScreen).relay;
                    }

                    @Override
                    public void onFailure(AdError error) {
                        Delivery.post(ownFill);
                    }
                }), ownFill);
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    /**
     * Kept but never called here; the SDK tells it the value of each paid impression.
     */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    /** The stand-in shows no full-screen activity whose system bars it could hide. */
    public void setImmersiveMode(boolean immersiveMode) {
    }

    /**
     * Shows once. A second show fails with code 1 and a finishing activity with code 3 (the app is
     * not in the foreground). A custom event's ad shows itself; Google's own ad posts shown,
     * impression, click, the reward when [rewardListener] is given, and dismissed.
     */
    protected final void showAd(Activity activity, OnUserEarnedRewardListener rewardListener) {
        this.rewardListener = rewardListener;
        if (shown || activity == null || activity.isFinishing()) {
            AdError error = shown ? new AdError(1, "The ad has already been shown.", Delivery.DOMAIN)
                    : new AdError(3, "The app must be in the foreground to show an ad.", Delivery.DOMAIN);
            Delivery.post(() -> relay.onAdFailedToShow(error));
            return;
        }
        shown = true;
        if (mediatedShow != null) {
            mediatedShow.accept(activity);
            return;
        }
        Delivery.post(relay::onAdOpened);
        Delivery.post(relay::reportAdImpression);
        // A click is reported unasked; the SDK reports one only when the user taps the ad.
        Delivery.post(relay::reportAdClicked);
        if (rewardListener != null) Delivery.post(relay::onUserEarnedReward);
        Delivery.post(relay::onAdClosed);
    }

    /** Passes the events of the ad, its own or a custom event's, to the callbacks set now. */
    private final class Relay implements MediationInterstitialAdCallback, MediationRewardedAdCallback,
            MediationAppOpenAdCallback {
        @Override
        public void reportAdImpression() {
            FullScreenContentCallback c = callback;
            if (c != null) c.onAdImpression();
        }

        @Override
        public void reportAdClicked() {
            FullScreenContentCallback c = callback;
            if (c != null) c.onAdClicked();
        }

        @Override
        public void onAdOpened() {
            FullScreenContentCallback c = callback;
            if (c != null) c.onAdShowedFullScreenContent();
        }

        @Override
        public void onAdClosed() {
            FullScreenContentCallback c = callback;
            if (c != null) c.onAdDismissedFullScreenContent();
        }

        @Override
        public void onAdFailedToShow(AdError error) {
            FullScreenContentCallback c = callback;
            if (c != null) c.onAdFailedToShowFullScreenContent(error);
        }

        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onUserEarnedReward() {
            OnUserEarnedRewardListener l = rewardListener;
            // A fixed amount and type; the SDK gives those set for the ad unit.
            if (l != null) l.onUserEarnedReward(new RewardItem(1, "Reward"));
        }
    }
}
