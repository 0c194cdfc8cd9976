// Stand-in for the Mintegral SDK (not on any registry): its entry point, which initializes the SDK
// with the app ID and app key and keeps the user's consent and do-not-track choices, and the state
// and load rules that the stand-in's handlers share (checkUnit, issueToken, redeemToken,
// newCreativeId, post).
package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MBridgeSDK {
    private static volatile Context appContext;
    private static volatile String appId;
    private static volatile Boolean consent;
    private static volatile Boolean doNotTrack;
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final AtomicInteger counter = new AtomicInteger();

    private MBridgeSDK() {
    }

    /**
     * Initializes the SDK for the app. An empty app ID fails with EXCEPTION_APP_NOT_FOUND, an empty
     * app key with EXCEPTION_SIGN_ERROR; the answer is posted on the main looper.
     */
    public static void init(Context context, String appId, String appKey, final InitListener listener) {
        final String error = appId == null || appId.isEmpty() ? "EXCEPTION_APP_NOT_FOUND"
                : appKey == null || appKey.isEmpty() ? "EXCEPTION_SIGN_ERROR" : null;
        if (error == null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
            MBridgeSDK.appId = appId;
        }
        post(() -> {
            if (error == null) listener.onInitSuccess();
            else listener.onInitFail(error);
        });
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static String getSDKVersion() {
        return "16.9.11";
    }

    public static void setConsentStatus(boolean granted) {
        consent = granted;
    }

    public static Boolean getConsentStatus() {
        return consent;
    }

    public static void setDoNotTrackStatus(boolean value) {
        doNotTrack = value;
    }

    public static Boolean getDoNotTrackStatus() {
        return doNotTrack;
    }

    /** The stand-in's ads are the same for every audience. */
    public static void setCoppaStatus(boolean value) {
    }

    /**
     * The error message of a load for the unit, or null when it may load: "init error" before
     * initialization, EXCEPTION_UNIT_NOT_FOUND for a unit ID that is empty or not a number (the
     * SDK's unit IDs are numbers).
     */
    public static String checkUnit(String unitId) {
        if (!isInitialized()) return "init error";
        if (unitId == null || unitId.isEmpty() || !unitId.chars().allMatch(Character::isDigit)) {
            return "EXCEPTION_UNIT_NOT_FOUND";
        }
        return null;
    }

    /** A new bid token for the unit, which one load of that unit may redeem. */
    public static String issueToken(String unitId) {
        String token = appId + "-" + unitId + "-" + counter.incrementAndGet();
        tokens.put(token, unitId);
        return token;
    }

    /** Whether the token was issued for the unit and not redeemed before; it is used up here. */
    public static boolean redeemToken(String unitId, String token) {
        return token != null && unitId.equals(tokens.remove(token));
    }

    public static String newCreativeId(String unitId) {
        return "mb-" + unitId + "-" + counter.incrementAndGet();
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public interface InitListener {
        void onInitSuccess();

        void onInitFail(String message);
    }
}
