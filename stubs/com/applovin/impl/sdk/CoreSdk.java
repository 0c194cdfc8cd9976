// Stand-in for the AppLovin SDK (not on any registry): CoreSdk, the core object behind AppLovinSdk.
// It keeps the SDK's state (context, initialization) and the objects of its internal settings and
// of MAX's ad service, and answers loads: it checks what it can see and posts the answer on the
// main looper.
package com.applovin.impl.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.impl.SettingValues;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;

public final class CoreSdk {
    private static volatile CoreSdk current;

    private final Context context;
    private final SettingValues settings = new SettingValues();
    private final MaxAdService adService = new MaxAdService();
    private volatile AppLovinSdkInitializationConfiguration configuration;

    public CoreSdk(Context context) {
        this.context = context;
        current = this;
    }

    /** The core of the SDK instance made last; ad classes built without a context reach it here. */
    public static CoreSdk current() {
        return current;
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public Context getContext() {
        return context;
    }

    /** The internal settings. */
    public SettingValues getSettingValues() {
        return settings;
    }

    /** MAX's ad service, which loaded ads are handed back to. */
    public MaxAdService getAdService() {
        return adService;
    }

    public boolean isInitialized() {
        return configuration != null;
    }

    public AppLovinSdkInitializationConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(AppLovinSdkInitializationConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Why MAX cannot load the ad unit, or null: the SDK is not initialized (-1), or the unit is
     * empty or not one of the ad unit ids that the initialization named (-5603).
     */
    public MaxError checkAdUnit(String adUnitId) {
        AppLovinSdkInitializationConfiguration config = configuration;
        if (config == null) return new MaxError(-1, "AppLovin SDK is not initialized", null);
        if (adUnitId == null || !config.getAdUnitIds().contains(adUnitId)) {
            return new MaxError(-5603, "Ad unit '" + adUnitId + "' is not enabled for this app", null);
        }
        return null;
    }

    /**
     * Loads a direct AppLovin ad of a zone, or of a bid token when one is given: -22 while the SDK
     * is not initialized, -7 for an empty zone id, -800 for an empty token; else the ad.
     */
    public void loadNextAd(final String zoneId, final String token, final AppLovinAdLoadListener listener) {
        final int error;
        if (configuration == null) {
            error = -22;
        } else if (token != null) {
            error = token.isEmpty() ? -800 : 0;
        } else {
            error = zoneId == null || zoneId.isEmpty() ? -7 : 0;
        }
        post(() -> {
            if (error != 0) {
                listener.failedToReceiveAd(error);
            } else {
                listener.adReceived(new AppLovinAdImpl(zoneId, token));
            }
        });
    }
}
