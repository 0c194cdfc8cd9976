// Stand-in for the Bigo Ads SDK (not on any registry): the SDK entry point, BigoAdSdk.
package sg.bigo.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.internal.SdkState;

public final class BigoAdSdk {
    private BigoAdSdk() {
    }

    /**
     * Initializes the SDK. A null or empty app id, or a null context, fails through
     * listener.onFailed with ERROR_CODE_INVALID_REQUEST; otherwise the SDK is initialized at once
     * and listener.onInitialized is posted. Both answers come on the main looper.
     */
    public static void initialize(Context context, String appId, final InitListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (appId == null || appId.isEmpty() || context == null) {
            final AdError error = new AdError(AdError.ERROR_CODE_INVALID_REQUEST,
                    context == null ? "Context is null" : "App id is empty");
            if (listener != null) {
                main.post(() -> listener.onFailed(error));
            }
            return;
        }
        SdkState.init(context, appId);
        if (listener != null) {
            main.post(listener::onInitialized);
        }
    }

    public static boolean isInitialized() {
        return SdkState.appContext() != null;
    }

    /** The bidder token that a bid request carries for Bigo's bidders; null before initialization. */
    public static String getBidderToken() {
        return SdkState.bidderToken();
    }

    public static String getSDKVersionName() {
        return "5.1.0";
    }

    public interface InitListener {
        void onInitialized();

        void onFailed(AdError error);
    }
}
