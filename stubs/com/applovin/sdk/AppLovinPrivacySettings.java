// Stand-in for the AppLovin SDK (not on any registry): AppLovinPrivacySettings, the user's consent
// and do-not-sell choices as the app passes them; null until set.
package com.applovin.sdk;

public final class AppLovinPrivacySettings {
    private static Boolean hasUserConsent;
    private static Boolean doNotSell;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean consent) {
        hasUserConsent = consent;
    }

    /**
     * Null until set in this stub, where AppLovin's returns a plain boolean.
     */
    public static Boolean hasUserConsent() {
        return hasUserConsent;
    }

    public static void setDoNotSell(boolean value) {
        doNotSell = value;
    }

    public static Boolean isDoNotSell() {
        return doNotSell;
    }
}
