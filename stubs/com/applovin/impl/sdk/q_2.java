// Stand-in for the AppLovin SDK (not on any registry): q_2, MAX's ad service, where an ad is handed
// back through a(..). The stand-in keeps no record of the ads: nothing reads it.
package com.applovin.impl.sdk;

import com.applovin.impl.c3_2;

public final class q_2 {
    /** Hands the ad back: MAX no longer accounts for it. */
    public void a(c3_2 ad) {
    }
}
