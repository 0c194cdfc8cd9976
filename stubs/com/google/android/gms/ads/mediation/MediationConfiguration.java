// Stand-in for Google Mobile Ads (not on Maven Central): MediationConfiguration, the server parameters of
// one ad unit an adapter is initialized for.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

public final class MediationConfiguration {
    private final Bundle serverParameters;

    public MediationConfiguration(Bundle serverParameters) {
        this.serverParameters = serverParameters;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }
}
