package com.velvovik.mediation.core;

/** A bid that won or lost an auction; the winner loads its content for the request. */
public interface BidAd extends CoreAd {
    String getBidResponse();

    /**
     * Called on the winning bid only; a losing bid gets notifyLoss instead.
     */
    void loadContent(BidSelection request, double price, int rank);

    void notifyLoss(int reason, double price, int rank);
}
