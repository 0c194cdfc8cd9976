// Stand-in for the Mintegral SDK (not on any registry): the listener of a bid.
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {
    void onSuccessed(BidResponsed response);

    void onFailed(String message);
}
