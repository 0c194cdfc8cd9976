// Stand-in for Google Mobile Ads (not on Maven Central): AdapterResponseInfo, the adapter of a
// response and the credentials (server parameters) it loaded with.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdapterResponseInfo {
    private final String adapterClassName;
    private final Bundle credentials;

    AdapterResponseInfo(String adapterClassName, Bundle credentials) {
        this.adapterClassName = adapterClassName;
        this.credentials = credentials;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public Bundle getCredentials() {
        return credentials;
    }
}
