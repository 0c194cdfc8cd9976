// Stand-in for the LevelPlay SDK (not on any registry): LevelPlayConfiguration, what initialization applied.
package com.unity3d.mediation;

public final class LevelPlayConfiguration {
    private final String appKey;

    public LevelPlayConfiguration(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
