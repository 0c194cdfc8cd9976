// Stand-in for the ironSource Ads bidding SDK (not on any registry): AdInfo, the id of a loaded ad
// (it is made with the bid response the ad was loaded from, which nothing reads).
package com.unity3d.ironsourceads;

public final class AdInfo {
    private final String adId;

    public AdInfo(String adId, String adm) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }
}
