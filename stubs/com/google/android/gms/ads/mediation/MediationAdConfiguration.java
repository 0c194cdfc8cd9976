// Stand-in for Google Mobile Ads (not on Maven Central): MediationAdConfiguration, what a mediation adapter
// is given to load one ad: the server parameters of the ad unit's mediation group and the request's
// extras for the adapter class.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationAdConfiguration {
    private final Bundle serverParameters;
    private final Bundle mediationExtras;

    /**
     * Context is dropped; the SDK offers getContext.
     */
    public MediationAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras) {
        this.serverParameters = serverParameters;
        this.mediationExtras = mediationExtras;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }

    public Bundle getMediationExtras() {
        return mediationExtras;
    }
}
