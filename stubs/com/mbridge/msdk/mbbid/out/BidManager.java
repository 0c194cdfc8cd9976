// Stand-in for the Mintegral SDK (not on any registry): the bid manager, which bids for a unit at
// the price that the stand-in's settings give that unit (setBidPrice), with a token that one load
// of the unit redeems. It keeps each answer it gave, so that its notices can be read.
package com.mbridge.msdk.mbbid.out;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.mbbid.common.BidResponsedEx;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BidManager {
    private static final Map<String, Double> prices = new ConcurrentHashMap<>();
    private static final List<BidResponsed> responses = new CopyOnWriteArrayList<>();

    private final CommonBidRequestParams params;
    private BidListennning listener;

    public BidManager(CommonBidRequestParams params) {
        this.params = params;
    }

    /** The stand-in's setting: the price of the unit's bids from now on; 0 or less bids nothing. */
    public static void setBidPrice(String unitId, double price) {
        prices.put(unitId, price);
    }

    /** The answers given so far, oldest first. */
    public static List<BidResponsed> responses() {
        return responses;
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    /**
     * Bids for the unit: the load errors of MBridgeSDK.checkUnit, "has no bid" without a price,
     * otherwise a response; posted on the main looper.
     */
    public void bid() {
        String unitId = params.getUnitId();
        String error = MBridgeSDK.checkUnit(unitId);
        Double price = prices.get(unitId);
        if (error == null && (price == null || price <= 0)) error = "has no bid";
        final String result = error;
        final BidResponsed response = error != null ? null
                : new BidResponsedEx(MBridgeSDK.issueToken(unitId), String.valueOf(price), MBridgeSDK.newCreativeId(unitId));
        if (response != null) responses.add(response);
        MBridgeSDK.post(() -> {
            if (listener == null) return;
            if (result != null) listener.onFailed(result);
            else listener.onSuccessed(response);
        });
    }
}
