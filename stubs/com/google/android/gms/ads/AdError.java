// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not on Maven Central):
// AdError, an error of a load or a show, with the domain that reported it and its cause.
package com.google.android.gms.ads;

import androidx.annotation.Nullable;

public class AdError {
    private final int code;
    private final String message;
    private final String domain;
    @Nullable
    private final AdError cause;

    public AdError(int code, String message, String domain) {
        this(code, message, domain, null);
    }

    public AdError(int code, String message, String domain, @Nullable AdError cause) {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    /** The error of the mediated network that made this load fail, or null. */
    @Nullable
    public AdError getCause() {
        return cause;
    }

    @Override
    public String toString() {
        // The SDK prints a JSON text here, which includes the cause.
        return "AdError(" + code + ", " + message + ", " + domain + ")";
    }
}
