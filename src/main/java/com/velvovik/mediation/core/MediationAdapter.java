/*
 * Base of a network adapter: each format's loadAd reports error code 10 and returns null until a
 * subclass overrides it, and collectSignals fails the same way. Initialization state lives in the
 * AdapterInitializer the adapter holds, which also gives its log tag. The remaining hooks do
 * nothing by default.
 */
package com.velvovik.mediation.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.AdError2;
import com.velvovik.internal.content.AdapterInitializer;
import com.velvovik.internal.mediation.MediationUnitSettings;
import com.velvovik.mediation.LogTagProvider;
import com.velvovik.mediation.MediationPrivacy;

/**
 * Joins one ad network's SDK to the mediation: it initializes the SDK and loads each format
 * through it. The source table creates one instance per network; [config] drives its
 * initialization.
 */
public abstract class MediationAdapter implements LogTagProvider {
    /**
     * Final, so getConfig returns the same initializer for the adapter's whole life.
     */
    private final AdapterInitializer config = new AdapterInitializer();

    @NonNull
    public AdapterInitializer getConfig() {
        return config;
    }

    @NonNull
    @Override
    public String getLogTag() {
        return config.getLogTag();
    }

    public boolean isInitialized() {
        // Only state 2 counts as initialized; every other value reads as not.
        return config.state == 2;
    }

    public abstract String getSDKVersion();

    public abstract String getAdapterVersion();

    public Class<?> getActivityClass() throws ClassNotFoundException {
        // Throws unless overridden, so a caller gets ClassNotFoundException for an adapter that
        // names no activity class.
        throw new ClassNotFoundException();
    }

    public abstract void initAds(@NonNull InitRequest request);

    /** The formats' bid masks this adapter can bid for, with 0x400 when bidding is on. */
    public int supportBidding() {
        // No mask bits by default, so the adapter bids for no format unless a subclass returns
        // them.
        return 0;
    }

    public void collectSignals(@NonNull AdRequestInfo request) {
        // Fails at once with code 10, the same code that notSupported gives an unsupported format.
        request.onError(new AdError2(10, "Bidding not supported"));
    }

    @Nullable
    public AdLoadResult loadAd(@NonNull InterstitialAdRequest request) {
        return notSupported(request);
    }

    @Nullable
    public AdLoadResult loadAd(@NonNull RewardedAdRequest request) {
        return notSupported(request);
    }

    @Nullable
    public AdLoadResult loadAd(@NonNull AppOpenAdRequest request) {
        return notSupported(request);
    }

    @Nullable
    public AdLoadResult loadAd(@NonNull MediationNativeCallback request) {
        return notSupported(request);
    }

    @Nullable
    public AdLoadResult loadAd(@NonNull MediationBannerAdRequest request) {
        return notSupported(request);
    }

    public void migrateToMediation(int sourceId) {
    }

    public void connectToOwnMediation(@NonNull MediationUnitSettings unit) {
    }

    public void onMuteAdSoundsChanged(boolean mute) {
    }

    public void onUserPrivacyChanged(@NonNull MediationPrivacy privacy) {
    }

    private AdLoadResult notSupported(MediationAdRequest request) {
        // The message starts with the format's display name; returning null tells the caller there
        // is no load result.
        request.onError(new AdError2(10, request.getFormat().getDisplayName() + " not supported by adapter"));
        return null;
    }
}
