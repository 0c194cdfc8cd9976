// Stand-in for Google Mobile Ads (not on Maven Central): MediationConfiguration, one ad unit an
// adapter is initialized for (its server parameters are taken but not kept).
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

public final class MediationConfiguration {
    public MediationConfiguration(Bundle serverParameters) {
    }
}
