// Stand-in for Google Mobile Ads (not on Maven Central): LoadAdError, the error of a failed load.
package com.google.android.gms.ads;

import androidx.annotation.Nullable;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain, @Nullable AdError cause) {
        super(code, message, domain, cause);
    }
}
