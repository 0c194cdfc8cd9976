// Stand-in for the AppLovin SDK (not on any registry): q_2, where MAX tracks the ads its units
// loaded that wait for display, and where an ad is handed back through a(..). The stand-in keeps no
// record: nothing reads it.
package com.applovin.impl.sdk;

import com.applovin.impl.c3_2;

public final class q_2 {
    public void track(c3_2 ad) {
    }

    /** Hands the ad back: MAX no longer accounts for it. */
    public void a(c3_2 ad) {
    }
}
