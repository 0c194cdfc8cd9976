// Stand-in for the DT Exchange SDK (com.fyber.inneractive.sdk, not on any registry): the SDK entry
// point, InneractiveAdManager, which initializes the SDK for an app id and keeps the settings that
// the app's mediation passes (muted video, GDPR consent, US privacy string).
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InneractiveAdManager {
    private static volatile String appId;
    private static volatile boolean muteVideo;
    private static volatile Boolean gdprConsent;
    private static volatile String usPrivacyString;

    private InneractiveAdManager() {
    }

    /**
     * Initializes the SDK for the app id and posts listener.onInitialized on the main looper: with
     * null when it is initialized, UNKNOWN_APP_ID for a null or empty app id, INVALID_INPUT for a
     * null context.
     */
    public static void initialize(Context context, String appId, final InitListener listener) {
        final InneractiveErrorCode error = appId == null || appId.isEmpty()
                ? InneractiveErrorCode.UNKNOWN_APP_ID
                : context == null ? InneractiveErrorCode.INVALID_INPUT : null;
        if (error == null) InneractiveAdManager.appId = appId;
        if (listener != null) post(() -> listener.onInitialized(error));
    }

    public static boolean isInitialized() {
        return appId != null;
    }

    public static String getVersion() {
        return "8.3.1";
    }

    public static void setMuteVideo(boolean mute) {
        muteVideo = mute;
    }

    public static boolean getMuteVideo() {
        return muteVideo;
    }

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    /** The consent last given, or null when none was. */
    public static Boolean getGdprConsent() {
        return gdprConsent;
    }

    public static void setUSPrivacyString(String value) {
        usPrivacyString = value;
    }

    public static String getUSPrivacyString() {
        return usPrivacyString;
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public interface InitListener {
        /** The error is null when the SDK is initialized. */
        void onInitialized(InneractiveErrorCode error);
    }
}
