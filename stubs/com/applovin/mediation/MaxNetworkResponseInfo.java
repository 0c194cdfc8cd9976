// Stand-in for the AppLovin MAX SDK (not on any registry): MaxNetworkResponseInfo, one network's
// answer in a MAX waterfall.
package com.applovin.mediation;

public final class MaxNetworkResponseInfo {
    private final AdLoadState adLoadState;
    private final MaxMediatedNetworkInfo mediatedNetwork;

    public MaxNetworkResponseInfo(AdLoadState adLoadState, MaxMediatedNetworkInfo mediatedNetwork) {
        this.adLoadState = adLoadState;
        this.mediatedNetwork = mediatedNetwork;
    }

    public AdLoadState getAdLoadState() {
        return adLoadState;
    }

    public MaxMediatedNetworkInfo getMediatedNetwork() {
        return mediatedNetwork;
    }

    public enum AdLoadState {
        /**
         * Lacks the SDK's AD_LOAD_NOT_ATTEMPTED state.
         */
        AD_LOADED, FAILED_TO_LOAD
    }
}
