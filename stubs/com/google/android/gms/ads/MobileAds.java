// Stand-in for Google Mobile Ads (not on Maven Central): MobileAds, the SDK's entry. Initialization
// answers its listener on the main thread; loads need no initialization, as in the SDK.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.internal.Delivery;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            Delivery.post(() -> listener.onInitializationComplete(new InitializationStatus() {
            }));
        }
    }

    public static VersionInfo getVersion() {
        // The version is fixed here; the SDK reports its own.
        return new VersionInfo(25, 4, 0);
    }
}
