// Stand-in for the Mintegral SDK (not on any registry): the interstitial handler that loads the ad
// of a bid token.
package com.mbridge.msdk.newinterstitial.out;

import android.app.Activity;
import android.content.Context;

public class MBBidNewInterstitialHandler extends MBNewInterstitialHandler {
    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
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
