// Stand-in for the AppLovin SDK (not on any registry): AppLovinAdService, which loads direct
// AppLovin ads for a zone or a bid token (the rules are CoreSdk.loadNextAd's).
package com.applovin.sdk;

import com.applovin.impl.sdk.CoreSdk;

public final class AppLovinAdService {
    private final CoreSdk core;

    AppLovinAdService(CoreSdk core) {
        this.core = core;
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        core.loadNextAd(zoneId, null, listener);
    }

    public void loadNextAdForAdToken(String token, AppLovinAdLoadListener listener) {
        core.loadNextAd(null, token, listener);
    }
}
