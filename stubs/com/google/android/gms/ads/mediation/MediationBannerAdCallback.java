// Stand-in for Google Mobile Ads (not on Maven Central): the events of a mediated banner ad.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback extends MediationAdCallback {
}
