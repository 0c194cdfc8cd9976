// Stand-in for the AppLovin SDK (not on any registry): AppLovinAdImpl, a direct AppLovin ad loaded
// for a zone or a bid token.
package com.applovin.impl.sdk;

import com.applovin.sdk.AppLovinAd;

public final class AppLovinAdImpl implements AppLovinAd {
    private final String zoneId;
    private final String token;

    AppLovinAdImpl(String zoneId, String token) {
        this.zoneId = zoneId;
        this.token = token;
    }

    @Override
    public String toString() {
        return token != null ? "AppLovinAd(token)" : "AppLovinAd(zone " + zoneId + ")";
    }
}
