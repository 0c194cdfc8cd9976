// Stand-in for the Yso Network SDK (not on any registry): YsoNetwork, its entry point. It keeps its
// initialization and a bid signal made then, loads banner, interstitial and rewarded ads from a
// bid's markup (a JSON object with the placement "key" it was bought for and the ad's "text"),
// answering through YNManager.ActionLoad on the main looper, and shows a loaded ad once as a view
// in the given activity, through YNManager.ActionDisplay.
package com.ysocorp.ysonetwork;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ysocorp.ysonetwork.enums.YNEnumActionError;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class YsoNetwork {
    private static volatile Context appContext;
    private static volatile String signal;
    /** The text of each loaded ad not yet shown, by its kind and key: "banner/yso-banner-1". */
    private static final Map<String, String> loaded = new ConcurrentHashMap<>();

    private YsoNetwork() {
    }

    public static String getSdkVersion() {
        return "1.2.9";
    }

    /** Initializes the SDK with the application context and makes the bid signal of this session. */
    public static void initialize(Context context) {
        if (context == null) throw new IllegalArgumentException("Context is null");
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        if (signal == null) signal = UUID.randomUUID().toString();
    }

    public static boolean isInitialize() {
        return appContext != null;
    }

    /** The signal a bid request carries for Yso's bidder; null before initialization. */
    public static String getSignal() {
        return signal;
    }

    public static void bannerLoad(String key, String bidResponse, YNManager.ActionLoad action) {
        load("banner", key, bidResponse, action);
    }

    public static void interstitialLoad(String key, String bidResponse, YNManager.ActionLoad action) {
        load("interstitial", key, bidResponse, action);
    }

    public static void rewardedLoad(String key, String bidResponse, YNManager.ActionLoad action) {
        load("rewarded", key, bidResponse, action);
    }

    /** Shows the loaded banner: posts onDisplay with its view, whose click calls onClick. */
    public static void bannerShow(String key, YNManager.ActionDisplay action, Activity activity) {
        String text = loaded.remove("banner/" + key);
        if (text == null || activity == null) {
            post(() -> action.onClose(false, false));
            return;
        }
        TextView view = adView(activity, text, action);
        post(() -> action.onDisplay(view));
    }

    public static void interstitialShow(String key, YNManager.ActionDisplay action, Activity activity) {
        showFullScreen("interstitial/" + key, action, activity, false);
    }

    public static void rewardedShow(String key, YNManager.ActionDisplay action, Activity activity) {
        showFullScreen("rewarded/" + key, action, activity, true);
    }

    private static void load(String kind, String key, String bidResponse, YNManager.ActionLoad action) {
        YNEnumActionError error = YNEnumActionError.None;
        if (appContext == null) {
            error = YNEnumActionError.NotInitialized;
        } else if (key == null || key.isEmpty()) {
            error = YNEnumActionError.InvalidKey;
        } else {
            try {
                JSONObject markup = new JSONObject(bidResponse == null ? "" : bidResponse);
                if (!key.equals(markup.optString("key"))) error = YNEnumActionError.InvalidBid;
                else loaded.put(kind + "/" + key, markup.optString("text"));
            } catch (JSONException e) {
                error = YNEnumActionError.InvalidBid;
            }
        }
        YNEnumActionError result = error;
        post(() -> action.onLoad(result));
    }

    /**
     * Covers the activity with the ad's view: posts onDisplay, then removes the view and posts
     * onClose(true, rewarded), the rewarded ad being watched to its end. An ad that is not loaded
     * (or shown already), or a finishing activity, closes with hasSkipped false.
     */
    private static void showFullScreen(String id, YNManager.ActionDisplay action, Activity activity, boolean rewarded) {
        String text = loaded.remove(id);
        if (text == null || activity == null || activity.isFinishing()) {
            post(() -> action.onClose(false, false));
            return;
        }
        TextView view = adView(activity, text, action);
        activity.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        post(() -> action.onDisplay(view));
        // The close is posted right after the display, with no user input, whereas a real
        // full-screen ad closes only when the user dismisses it.
        post(() -> {
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            action.onClose(true, rewarded);
        });
    }

    private static TextView adView(Activity activity, String text, YNManager.ActionDisplay action) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> action.onClick());
        return view;
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
