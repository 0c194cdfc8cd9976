// Stand-in for the AppLovin SDK (not on any registry): SettingKeys, the internal settings that the
// SDK defines (their keys are registered when the class loads).
package com.applovin.impl;

public final class SettingKeys {
    static final SettingKey[] SETTINGS = {
            new SettingKey("mra_af"), new SettingKey("mra"), new SettingKey("teouauiidb"), new SettingKey("susaode"),
            new SettingKey("auto_init_mediation_debugger")
    };

    private SettingKeys() {
    }
}
