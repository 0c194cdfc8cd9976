// Stand-in for Google Mobile Ads (not on Maven Central): InitializationCompleteCallback, the answer of a
// mediation adapter's initialize.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();

    void onInitializationFailed(String error);
}
