// Stand-in for the ironSource Ads bidding SDK (not on any registry): AdInfo, the id of a loaded ad and the bid response it was
// loaded from.
package com.unity3d.ironsourceads;

public final class AdInfo {
    private final String adId;
    private final String adm;

    public AdInfo(String adId, String adm) {
        this.adId = adId;
        this.adm = adm;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdm() {
        return adm;
    }
}
