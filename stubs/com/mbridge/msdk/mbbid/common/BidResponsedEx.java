// Stand-in for the Mintegral SDK (not on any registry): a bid's answer with the creative ID of its
// ad.
package com.mbridge.msdk.mbbid.common;

import com.mbridge.msdk.mbbid.out.BidResponsed;

public class BidResponsedEx extends BidResponsed {
    private final String cid;

    public BidResponsedEx(String bidToken, String price, String cid) {
        super(bidToken, price);
        this.cid = cid;
    }

    public String getCid() {
        return cid;
    }
}
