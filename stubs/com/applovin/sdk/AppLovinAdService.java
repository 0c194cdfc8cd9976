// Stand-in for the AppLovin SDK (not on any registry): AppLovinAdService, which loads direct
// AppLovin ads for a zone or a bid token (the rules are l_2.loadNextAd's).
package com.applovin.sdk;

import com.applovin.impl.sdk.l_2;

public final class AppLovinAdService {
    private final l_2 core;

    AppLovinAdService(l_2 core) {
        this.core = core;
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        core.loadNextAd(zoneId, null, listener);
    }

    public void loadNextAdForAdToken(String token, AppLovinAdLoadListener listener) {
        core.loadNextAd(null, token, listener);
    }
}
