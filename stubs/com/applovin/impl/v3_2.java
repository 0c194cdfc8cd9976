// Stand-in for the AppLovin SDK (not on any registry): v3_2, the internal settings that the SDK
// defines (their keys are registered when the class loads).
package com.applovin.impl;

public final class v3_2 {
    static final c5_2[] SETTINGS = {
            new c5_2("mra_af"), new c5_2("mra"), new c5_2("teouauiidb"), new c5_2("susaode"),
            new c5_2("auto_init_mediation_debugger")
    };

    private v3_2() {
    }
}
