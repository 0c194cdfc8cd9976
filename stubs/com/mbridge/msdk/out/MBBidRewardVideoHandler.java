// Stand-in for the Mintegral SDK (not on any registry): the rewarded video handler of a bid, which
// loads the ad of its token (loadFromBid) and shows it (showFromBid).
package com.mbridge.msdk.out;

import android.content.Context;

public class MBBidRewardVideoHandler extends MBRewardVideoHandler {
    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }
}
