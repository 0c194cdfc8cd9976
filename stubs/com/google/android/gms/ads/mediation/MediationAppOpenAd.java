// Stand-in for Google Mobile Ads (not on Maven Central): a mediated full-screen ad, which shows itself.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationAppOpenAd {
    void showAd(Context context);
}
