// Stand-in for the Mintegral SDK (not on any registry): the rewarded video handler that loads the ad
// of a bid token.
package com.mbridge.msdk.out;

import android.app.Activity;
import android.content.Context;

public class MBBidRewardVideoHandler extends MBRewardVideoHandler {
    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void loadFromBid(String token) {
        startLoad(token);
    }

    public boolean isBidReady() {
        return isLoaded();
    }

    public void showFromBid() {
        display();
    }

    public void showFromBid(Activity activity) {
        display();
    }
}
