// Stand-in for Google Mobile Ads (not on Maven Central): the state of the SDK after
// MobileAds.initialize; the project reads nothing of it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
