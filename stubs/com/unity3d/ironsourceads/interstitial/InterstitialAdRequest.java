// Stand-in for the ironSource Ads bidding SDK (not on any registry): InterstitialAdRequest, the instance and the bid response to load.
package com.unity3d.ironsourceads.interstitial;

public final class InterstitialAdRequest {
    final String instanceId;
    final String adm;

    private InterstitialAdRequest(String instanceId, String adm) {
        this.instanceId = instanceId;
        this.adm = adm;
    }

    public static final class Builder {
        private final String instanceId;
        private final String adm;

        public Builder(String instanceId, String adm) {
            this.instanceId = instanceId;
            this.adm = adm;
        }

        public InterstitialAdRequest build() {
            return new InterstitialAdRequest(instanceId, adm);
        }
    }
}
