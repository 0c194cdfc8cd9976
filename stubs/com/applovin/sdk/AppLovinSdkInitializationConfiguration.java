// Stand-in for the AppLovin SDK (not on any registry): AppLovinSdkInitializationConfiguration, the
// mediation provider and MAX ad unit ids of an initialization (the stand-in checks no SDK key).
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppLovinSdkInitializationConfiguration {
    private final String mediationProvider;
    private final List<String> adUnitIds;

    private AppLovinSdkInitializationConfiguration(Builder builder) {
        mediationProvider = builder.mediationProvider;
        adUnitIds = Collections.unmodifiableList(new ArrayList<>(builder.adUnitIds));
    }

    public static Builder builder(String sdkKey) {
        return new Builder();
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public List<String> getAdUnitIds() {
        return adUnitIds;
    }

    public static final class Builder {
        private String mediationProvider;
        private List<String> adUnitIds = Collections.emptyList();

        private Builder() {
        }

        public Builder setMediationProvider(String mediationProvider) {
            this.mediationProvider = mediationProvider;
            return this;
        }

        /** The stand-in reports no plugin version. */
        public Builder setPluginVersion(String pluginVersion) {
            return this;
        }

        public Builder setAdUnitIds(List<String> adUnitIds) {
            this.adUnitIds = adUnitIds;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }
}
