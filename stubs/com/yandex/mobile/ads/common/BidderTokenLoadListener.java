// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): the answer to a bidder token load.
package com.yandex.mobile.ads.common;

public interface BidderTokenLoadListener {
    void onBidderTokenLoaded(String bidderToken);

    void onBidderTokenFailedToLoad(String failureReason);
}
