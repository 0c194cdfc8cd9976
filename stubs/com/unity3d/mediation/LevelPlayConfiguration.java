// Stand-in for the LevelPlay SDK (not on any registry): LevelPlayConfiguration, what initialization applied
// (the app key, taken but not kept).
package com.unity3d.mediation;

public final class LevelPlayConfiguration {
    public LevelPlayConfiguration(String appKey) {
    }
}
