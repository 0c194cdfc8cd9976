// Stand-in for the ironSource Ads bidding SDK (not on any registry): the load rule of the bidding loaders (not part of the
// SDK's API).
package com.unity3d.ironsourceads;

import com.ironsource.mediationsdk.internal.SdkState;
import com.ironsource.mediationsdk.logger.IronSourceError;

public final class BidLoad {
    private BidLoad() {
    }

    /**
     * The error of loading the ad of instanceId from the bid response adm: code 600 before
     * initialization, 1020 for an empty instance id, 1063 for an empty bid response; null when the ad
     * loads.
     */
    public static IronSourceError check(String instanceId, String adm) {
        String[] error = SdkState.checkLoad(instanceId);
        if (error != null) return new IronSourceError(Integer.parseInt(error[0]), error[1]);
        if (adm == null || adm.isEmpty()) return new IronSourceError(1063, "The bid response is empty");
        return null;
    }
}
