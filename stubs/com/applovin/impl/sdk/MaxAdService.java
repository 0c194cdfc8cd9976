// Stand-in for the AppLovin SDK (not on any registry): MaxAdService, MAX's ad service, where an ad
// is handed back through releaseAd(..). The stand-in keeps no record of the ads: nothing reads it.
package com.applovin.impl.sdk;

import com.applovin.impl.MaxAdImpl;

public final class MaxAdService {
    /** Hands the ad back: MAX no longer accounts for it. */
    public void releaseAd(MaxAdImpl ad) {
    }
}
