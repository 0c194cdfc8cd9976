// Stand-in for the AppLovin SDK (not on any registry): AppLovinSdk, the SDK's entry. One instance
// per process, initialized once: the first configuration stays, and each initialize posts
// onSdkInitialized on the main looper.
package com.applovin.sdk;

import android.content.Context;

import com.applovin.impl.sdk.CoreSdk;

public final class AppLovinSdk {
    public static final String VERSION = "13.6.3";

    private static AppLovinSdk instance;

    private final CoreSdk core;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinAdService adService;

    private AppLovinSdk(Context context) {
        core = new CoreSdk(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        adService = new AppLovinAdService(core);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk(context);
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public void initialize(final AppLovinSdkInitializationConfiguration configuration,
                           final SdkInitializationListener listener) {
        if (!core.isInitialized()) core.setConfiguration(configuration);
        if (listener != null) {
            CoreSdk.post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration(core.getConfiguration())));
        }
    }

    public boolean isInitialized() {
        return core.isInitialized();
    }

    /** The stand-in has no mediation debugger to show. */
    public void showMediationDebugger() {
    }

    /** The SDK's core. */
    public CoreSdk getCore() {
        return core;
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
