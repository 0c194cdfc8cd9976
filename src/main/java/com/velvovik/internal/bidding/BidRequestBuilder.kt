/*
 * Acts as the load request for one client-side bid. It is a banner request that also implements
 * the native, app-open, interstitial and rewarded request interfaces, so any adapter can receive
 * it. While no bid response is stored, loading asks a client RTB adapter to fetch a bid. Loaded
 * ads and ready bids both go to the two-argument onAdLoaded with null.
 */
package com.velvovik.internal.bidding

import com.velvovik.internal.content.banner.BannerRequest
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.MediationSettings
import com.velvovik.mediation.core.AdLoadResult as AdListener
import com.velvovik.mediation.core.AppOpenAdRequest
import com.velvovik.mediation.core.BidAd
import com.velvovik.mediation.core.BidLoadListener
import com.velvovik.mediation.core.ClientRtbAdapter
import com.velvovik.mediation.core.InterstitialAdRequest
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationNativeCallback as NativeAdRequest
import com.velvovik.mediation.core.RewardedAdRequest
import com.velvovik.mediation.core.ScreenAd
import com.velvovik.sdk.AdFormat
import ads.AdError2 as AdError

internal class BidRequestBuilder(
    format: AdFormat,
    casId: String
) : BannerRequest(format, casId), BidLoadListener,
    NativeAdRequest, AppOpenAdRequest, InterstitialAdRequest, RewardedAdRequest {

    /**
     * Starts empty; ClientBidUnit.requestBid sets it before each bid fetch.
     */
    var auctionId: String = ""

    override fun getSettings(): MediationSettings =
        ServiceLocator.settings

    override fun loadWithAdapter(adapter: MediationAdapter): AdListener? {
        // A stored bid response sends the call down the superclass load path instead of fetching
        // another bid.
        if (bidResponse != null) return super.loadWithAdapter(adapter)
        return if (adapter is ClientRtbAdapter) {
            // BidUnitFactory.createSource sets this flag, so such an adapter gets an error here
            // instead of a client bid.
            if (adapter.isClientRtbDisabled) {
                handleError(AdError("Client RTB disabled"))
                null
            } else {
                adapter.fetchAdBid(this)
            }
        } else {
            handleError(AdError("Fetch ad bid failed for not RTB adapter"))
            null
        }
    }

    override fun onAdLoaded(ad: ScreenAd) {
        onAdLoaded(ad, null)
    }

    override fun onBidReady(bid: BidAd) {
        onAdLoaded(bid, null)
    }
}
