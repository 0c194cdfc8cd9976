// Stand-in for the AppLovin SDK (not on any registry): AppLovinSdkSettings, the settings the app or
// an adapter gives the SDK; it keeps each one that can be read back.
package com.applovin.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppLovinSdkSettings {
    private final Map<String, String> extraParameters = new ConcurrentHashMap<>();
    private final TermsAndPrivacyPolicyFlowSettings termsFlowSettings = new TermsAndPrivacyPolicyFlowSettings();
    private boolean verboseLogging;
    private String userIdentifier;
    private boolean muted;

    public void setExtraParameter(String key, String value) {
        if (value == null) extraParameters.remove(key); else extraParameters.put(key, value);
    }

    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }

    public boolean isVerboseLogging() {
        return verboseLogging;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /** The stand-in has no creative debugger. */
    public void setCreativeDebuggerEnabled(boolean enabled) {
    }

    public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return termsFlowSettings;
    }

    /** The settings of the SDK's own terms and privacy policy flow, which the stand-in never shows. */
    public static final class TermsAndPrivacyPolicyFlowSettings {
        /** The stand-in shows no terms flow, so the choice changes nothing. */
        public void setEnabled(boolean enabled) {
        }
    }
}
