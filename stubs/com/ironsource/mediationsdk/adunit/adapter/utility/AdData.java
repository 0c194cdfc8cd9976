// Stand-in for the LevelPlay SDK (not on any registry): the custom-network adapter API, AdData, what
// LevelPlay passes to a custom network: the instance's configuration (such as "instanceName") and the
// ad unit's data (such as "adUnitId").
package com.ironsource.mediationsdk.adunit.adapter.utility;

import java.util.Map;

public class AdData {
    private final Map<String, Object> configuration;
    private final Map<String, Object> adUnitData;

    public AdData(Map<String, Object> configuration, Map<String, Object> adUnitData) {
        this.configuration = configuration;
        this.adUnitData = adUnitData;
    }

    public String getString(String key) {
        Object value = configuration == null ? null : configuration.get(key);
        return value == null ? null : value.toString();
    }

    public Map<String, Object> getAdUnitData() {
        return adUnitData;
    }
}
