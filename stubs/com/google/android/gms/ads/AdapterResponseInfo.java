// Stand-in for Google Mobile Ads (not on Maven Central): AdapterResponseInfo, the credentials
// (server parameters) that the adapter of a response loaded with.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdapterResponseInfo {
    private final Bundle credentials;

    AdapterResponseInfo(Bundle credentials) {
        this.credentials = credentials;
    }

    public Bundle getCredentials() {
        return credentials;
    }
}
