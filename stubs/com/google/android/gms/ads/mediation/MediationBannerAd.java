// Stand-in for Google Mobile Ads (not on Maven Central): MediationBannerAd, a mediated banner: its view.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
