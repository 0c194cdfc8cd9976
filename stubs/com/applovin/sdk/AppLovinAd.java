// Stand-in for the AppLovin SDK (not on any registry): AppLovinAd, a loaded direct AppLovin ad.
package com.applovin.sdk;

public interface AppLovinAd {
}
