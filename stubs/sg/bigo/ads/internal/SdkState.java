// Stand-in for the Bigo Ads SDK (not on any registry): internal SDK state shared between
// sg.bigo.ads.BigoAdSdk and the ad classes in sg.bigo.ads.api. Not part of the SDK's API and not
// called by the project; it is public only because Java packages cannot share package-private state.
package sg.bigo.ads.internal;

import android.content.Context;

import java.util.UUID;

public final class SdkState {
    private static volatile Context appContext;
    private static volatile String bidderToken;

    private SdkState() {
    }

    /**
     * Marks the SDK initialized, keeping the application context for the views ads create, and
     * makes a new bidder token for this app.
     */
    public static void init(Context context, String appId) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        bidderToken = appId + "." + UUID.randomUUID();
    }

    public static String bidderToken() {
        return bidderToken;
    }

    /** The application context, or null while the SDK is not initialized. */
    public static Context appContext() {
        return appContext;
    }
}
