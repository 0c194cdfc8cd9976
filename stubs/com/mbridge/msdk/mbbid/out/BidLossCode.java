// Stand-in for the Mintegral SDK (not on any registry): the reason of a loss notice.
package com.mbridge.msdk.mbbid.out;

public final class BidLossCode {
    private final int code;
    private final String reason;

    private BidLossCode(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public static BidLossCode bidWinButNotShow() {
        return new BidLossCode(2, "won but not shown");
    }

    public static BidLossCode bidPriceNotHighest() {
        return new BidLossCode(102, "price not highest");
    }

    @Override
    public String toString() {
        return code + " (" + reason + ")";
    }
}
