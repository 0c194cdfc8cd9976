package com.velvovik.mediation.core

/** A bidding request: a network that bids reports its bid here before the auction settles. */
interface BidLoadListener : MediationAdRequest {
    /**
     * A network calls this with its bid before the auction settles.
     */
    fun onBidReady(bid: BidAd)
}
