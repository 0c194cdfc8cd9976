// Stand-in for the Mintegral SDK (not on any registry): the interstitial handler of a bid, which
// loads the ad of its token (loadFromBid) and shows it (showFromBid).
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

public class MBBidNewInterstitialHandler extends MBNewInterstitialHandler {
    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }
}
