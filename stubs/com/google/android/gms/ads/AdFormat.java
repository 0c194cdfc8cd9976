// Stand-in for Google Mobile Ads (not on Maven Central): AdFormat, the format a query info is
// generated for.
package com.google.android.gms.ads;

public enum AdFormat {
    /**
     * The SDK also has REWARDED_INTERSTITIAL, which this stub lacks.
     */
    BANNER, INTERSTITIAL, REWARDED, NATIVE, APP_OPEN_AD
}
