// Stand-in for the LevelPlay SDK (not on any registry): the custom-network adapter API, NetworkSettings,
// the custom network's settings as LevelPlay's configuration gives them; nothing reads them, so the
// stand-in keeps none.
package com.ironsource.mediationsdk.model;

public class NetworkSettings {
    public NetworkSettings(String providerName) {
    }
}
