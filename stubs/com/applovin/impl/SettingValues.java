// Stand-in for the AppLovin SDK (not on any registry): SettingValues, where the internal settings'
// values are set. The stand-in acts on none of them, so it keeps none.
package com.applovin.impl;

public final class SettingValues {
    /** The stand-in acts on no internal setting, so the value is not kept. */
    public void put(SettingKey key, Object value) {
    }
}
