// Stand-in for the LevelPlay SDK (not on any registry): the custom-network adapter API, NetworkSettings,
// the custom network's name as LevelPlay's configuration gives it.
package com.ironsource.mediationsdk.model;

public class NetworkSettings {
    private final String providerName;

    public NetworkSettings(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderName() {
        return providerName;
    }
}
