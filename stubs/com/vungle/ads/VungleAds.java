// Stand-in for the Vungle (Liftoff) Ads SDK (com.vungle.ads, not on any registry): the SDK entry
// point, VungleAds, which initializes the SDK for an app id and gives the bidding token.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class VungleAds {
    private static volatile String appId;
    private static volatile String biddingToken;

    private VungleAds() {
    }

    /**
     * Initializes the SDK for the app id and posts the answer on the main looper: onError with
     * INVALID_APP_ID for a null or empty app id or a null context, otherwise onSuccess. Each
     * initialization makes a new bidding token for the app.
     */
    public static void init(Context context, String appId, final InitializationListener listener) {
        if (appId == null || appId.isEmpty() || context == null) {
            final VungleError error = new VungleError(VungleError.INVALID_APP_ID,
                    context == null ? "Context is null" : "App id is empty");
            post(() -> listener.onError(error));
            return;
        }
        VungleAds.appId = appId;
        biddingToken = appId + ":" + UUID.randomUUID();
        post(listener::onSuccess);
    }

    public static boolean isInitialized() {
        return appId != null;
    }

    /**
     * A fixed string in this stub; the SDK returns the version of its own build.
     */
    public static String getSdkVersion() {
        return "7.4.1";
    }

    /** The token that a bid request carries for the bidders; null before initialization. */
    public static String getBiddingToken(Context context) {
        return biddingToken;
    }

    /** Inline placements, whose reference ids start with "INLINE", take a banner of any size. */
    public static boolean isInline(String placementId) {
        return placementId != null && placementId.startsWith("INLINE");
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
