// Stand-in for the LevelPlay SDK (not on any registry): LevelPlay, the SDK's entry: initialization with the app key,
// the impression data listeners of all ads, the dynamic user id (not kept) and the ad formats.
package com.unity3d.mediation;

import android.content.Context;

import com.ironsource.mediationsdk.internal.SdkState;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

import java.util.LinkedHashSet;
import java.util.Set;

public final class LevelPlay {
    private static final Set<LevelPlayImpressionDataListener> impressionListeners = new LinkedHashSet<>();

    private LevelPlay() {
    }

    public enum AdFormat {
        BANNER, INTERSTITIAL, REWARDED, NATIVE_AD
    }

    /**
     * Initializes the SDK with the request's app key and posts onInitSuccess; an empty app key or a
     * null context posts onInitFailed (code 501).
     */
    public static void init(Context context, LevelPlayInitRequest request, final LevelPlayInitListener listener) {
        final String appKey = request.getAppKey();
        if (context == null || appKey == null || appKey.isEmpty()) {
            final LevelPlayInitError error = new LevelPlayInitError(501,
                    context == null ? "Context is null" : "The app key is empty");
            SdkState.post(() -> listener.onInitFailed(error));
            return;
        }
        SdkState.init(context, appKey);
        SdkState.post(() -> listener.onInitSuccess(new LevelPlayConfiguration(appKey)));
    }

    public static boolean isInitialized() {
        return SdkState.isInitialized();
    }

    public static String getSdkVersion() {
        return SdkState.VERSION;
    }

    public static void addImpressionDataListener(LevelPlayImpressionDataListener listener) {
        synchronized (impressionListeners) {
            impressionListeners.add(listener);
        }
    }

    public static void removeImpressionDataListener(LevelPlayImpressionDataListener listener) {
        synchronized (impressionListeners) {
            impressionListeners.remove(listener);
        }
    }

    /** The stand-in verifies no reward with a server, so the user id is not kept. */
    public static void setDynamicUserId(String userId) {
    }

    /** Tells the ad's own listener and every listener added here of an impression (stand-in internal). */
    public static void reportImpression(LevelPlayImpressionDataListener own, LevelPlayImpressionData data) {
        Set<LevelPlayImpressionDataListener> all;
        synchronized (impressionListeners) {
            all = new LinkedHashSet<>(impressionListeners);
        }
        if (own != null) all.add(own);
        for (LevelPlayImpressionDataListener listener : all) listener.onImpressionSuccess(data);
    }
}
