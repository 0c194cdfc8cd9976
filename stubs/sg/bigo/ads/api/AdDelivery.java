// Stand-in for the Bigo Ads SDK (not on any registry): the load rules shared by all ad loaders
// (package-private, not part of the SDK's API).
package sg.bigo.ads.api;

import java.util.function.Supplier;

import sg.bigo.ads.BigoAdSdk;

final class AdDelivery {
    private AdDelivery() {
    }

    /**
     * Answers a load on the main looper: an error when the SDK is not initialized or the slot id is
     * null or empty (checked when the load starts), otherwise the ad that the factory builds.
     */
    static void load(final AdLoadListener listener, String slotId, final Supplier<Ad> factory) {
        final AdError error;
        if (!BigoAdSdk.isInitialized()) {
            error = new AdError(AdError.ERROR_CODE_UNINITIALIZED, "Bigo Ads SDK is not initialized");
        } else if (slotId == null || slotId.isEmpty()) {
            error = new AdError(AdError.ERROR_CODE_INVALID_REQUEST, "Slot id is empty");
        } else {
            error = null;
        }
        Ad.post(() -> {
            if (listener == null) return;
            if (error != null) {
                listener.onError(error);
            } else {
                // The ad is built on the spot and no request leaves the device, unlike the real
                // SDK, which fetches the ad from its server.
                listener.onAdLoaded(factory.get());
            }
        });
    }
}
