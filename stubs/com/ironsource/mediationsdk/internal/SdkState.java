// Stand-in for the ironSource / LevelPlay SDK (not on any registry): the SDK state that
// com.unity3d.mediation, com.unity3d.ironsourceads and com.ironsource.mediationsdk share. Not part of
// the SDK's API and not called by the project's code, only by IronSourceExample and
// IronSourceAdapterTest (isLoading, biddingToken, init); public because Java packages cannot share
// package-private state.
package com.ironsource.mediationsdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class SdkState {
    public static final String VERSION = "9.5.0";

    private static volatile Context appContext;
    private static volatile String biddingToken;
    private static final AtomicInteger counter = new AtomicInteger();
    private static final Set<String> loading = Collections.synchronizedSet(new HashSet<>());

    private SdkState() {
    }

    /** Keeps the application context, and makes this app's bidding token from the app key. */
    public static void init(Context context, String key) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        biddingToken = key + "." + UUID.randomUUID();
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static String biddingToken() {
        return biddingToken;
    }

    /** Whether LevelPlay's auction for adUnitId runs now: kept so that a test can read it. */
    public static boolean isLoading(String adUnitId) {
        return loading.contains(adUnitId);
    }

    public static void setLoading(String adUnitId, boolean value) {
        if (value) loading.add(adUnitId);
        else loading.remove(adUnitId);
    }

    /** A new id for a loaded ad or a creative: the given prefix and a number. */
    public static String nextId(String prefix) {
        return prefix + "-" + counter.incrementAndGet();
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }

    /** An error code and message for a load of unitId, or null when the load may go on. */
    public static String[] checkLoad(String unitId) {
        if (!isInitialized()) return new String[]{"600", "The SDK is not initialized"};
        if (unitId == null || unitId.isEmpty()) return new String[]{"1020", "The ad unit id is empty"};
        return null;
    }
}
