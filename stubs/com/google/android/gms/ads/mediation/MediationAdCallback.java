// Stand-in for Google Mobile Ads (not on Maven Central): MediationAdCallback, the events a mediated ad
// reports to Google.
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void reportAdImpression();

    void reportAdClicked();

    void onAdOpened();

    void onAdClosed();
}
