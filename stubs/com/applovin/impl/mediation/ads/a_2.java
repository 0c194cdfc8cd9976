// Stand-in for the AppLovin MAX SDK (not on any registry): a_2, whose a_3 hears the impressions that
// the view trackers (b_2) of native ads count.
package com.applovin.impl.mediation.ads;

import com.applovin.impl.h3_2;

public interface a_2 {
    interface a_3 {
        void onAdImpression(h3_2 ad);
    }
}
