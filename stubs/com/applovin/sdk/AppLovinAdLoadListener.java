// Stand-in for the AppLovin SDK (not on any registry): AppLovinAdLoadListener, the answer to a
// direct ad load.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
