// Stand-in for Google Mobile Ads (not on Maven Central): ResponseInfo, which adapter filled a load,
// under which response id, with the settings it was given.
package com.google.android.gms.ads;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.UUID;

public final class ResponseInfo {
    /**
     * Random per instance here; the SDK takes it from the server.
     */
    private final String responseId = UUID.randomUUID().toString();
    private final String mediationAdapterClassName;
    private final AdapterResponseInfo loadedAdapterResponseInfo;

    /** The answer of a load that [adapterClassName] filled with [credentials] (its server parameters). */
    public ResponseInfo(String adapterClassName, Bundle credentials) {
        mediationAdapterClassName = adapterClassName;
        loadedAdapterResponseInfo = new AdapterResponseInfo(credentials);
    }

    public String getResponseId() {
        return responseId;
    }

    /** The class name of the adapter that filled: Google's own AdMobAdapter or a custom event. */
    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    @Nullable
    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }
}
