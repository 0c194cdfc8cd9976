// Stand-in for the Mintegral SDK (not on any registry): the answer of a bid, its token and price,
// and the win or loss notice that settles it (the first one counts; it is kept for reading).
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

public class BidResponsed {
    private final String bidToken;
    private final String price;
    private String notice;

    protected BidResponsed(String bidToken, String price) {
        this.bidToken = bidToken;
        this.price = price;
    }

    public String getBidToken() {
        return bidToken;
    }

    public String getPrice() {
        return price;
    }

    public void sendWinNotice(Context context) {
        if (notice == null) notice = "win";
    }

    public void sendLossNotice(Context context, BidLossCode code) {
        if (notice == null) notice = "loss " + code;
    }

    /** "win", "loss <code>", or null while the bid is not settled. */
    public String getNotice() {
        return notice;
    }
}
