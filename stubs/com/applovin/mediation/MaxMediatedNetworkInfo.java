// Stand-in for the AppLovin MAX SDK (not on any registry): MaxMediatedNetworkInfo, a network that
// MAX mediates, named by its adapter class.
package com.applovin.mediation;

public final class MaxMediatedNetworkInfo {
    private final String adapterClassName;

    public MaxMediatedNetworkInfo(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }
}
