// Stand-in for the AppLovin SDK (not on any registry): AppLovinSdkConfiguration, what the SDK
// reports when it has initialized: the mediation provider it runs under.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
    private final String mediationProvider;

    AppLovinSdkConfiguration(AppLovinSdkInitializationConfiguration configuration) {
        mediationProvider = configuration.getMediationProvider();
    }

    public String getMediationProvider() {
        return mediationProvider;
    }
}
