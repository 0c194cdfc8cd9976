// Stand-in for the ironSource Ads bidding SDK (not on any registry): AdInfo, the id of a loaded ad.
package com.unity3d.ironsourceads;

public final class AdInfo {
    private final String adId;

    public AdInfo(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }
}
