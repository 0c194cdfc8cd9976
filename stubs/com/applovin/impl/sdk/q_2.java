// Stand-in for the AppLovin SDK (not on any registry): q_2, MAX's record of the ads its units
// loaded that wait for display; an ad handed back through a(..) leaves it.
package com.applovin.impl.sdk;

import com.applovin.impl.c3_2;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class q_2 {
    private final Set<c3_2> loaded = ConcurrentHashMap.newKeySet();

    public void track(c3_2 ad) {
        loaded.add(ad);
    }

    /** Hands the ad back: MAX no longer accounts for it. */
    public void a(c3_2 ad) {
        loaded.remove(ad);
    }

    public boolean isTracked(c3_2 ad) {
        return loaded.contains(ad);
    }
}
