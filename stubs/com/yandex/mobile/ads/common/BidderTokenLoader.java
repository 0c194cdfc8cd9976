// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): BidderTokenLoader, the
// bidding signal of one format.
package com.yandex.mobile.ads.common;

import android.content.Context;

import java.util.UUID;

import com.yandex.mobile.ads.internal.AdServer;

public final class BidderTokenLoader {
    public BidderTokenLoader(Context context) {
    }

    /**
     * Posts a new token "yango:<ad type>:<uuid>" for the request's ad type on the main looper, or
     * the failure reason while the SDK is not initialized.
     */
    public void loadBidderToken(BidderTokenRequest request, BidderTokenLoadListener listener) {
        if (!AdServer.isInitialized()) {
            AdServer.post(() -> listener.onBidderTokenFailedToLoad("Mobile Ads SDK is not initialized"));
            return;
        }
        String token = "yango:" + request.getAdType() + ":" + UUID.randomUUID();
        AdServer.post(() -> listener.onBidderTokenLoaded(token));
    }
}
