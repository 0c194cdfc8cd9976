// Stand-in for the AppLovin MAX SDK (not on any registry): MaxAdapterParametersImpl, the parameters
// that MAX builds for an adapter call from the ad unit's settings.
package com.applovin.impl.mediation;

import android.os.Bundle;

import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;

import java.util.Map;

public final class MaxAdapterParametersImpl implements MaxAdapterResponseParameters {
    private final String adUnitId;
    private final String thirdPartyAdPlacementId;
    private final Bundle serverParameters;
    private final Bundle customParameters;
    private final Map<String, Object> localExtraParameters;

    public MaxAdapterParametersImpl(String adUnitId, String thirdPartyAdPlacementId, Bundle serverParameters,
                                    Bundle customParameters, Map<String, Object> localExtraParameters) {
        this.adUnitId = adUnitId;
        this.thirdPartyAdPlacementId = thirdPartyAdPlacementId;
        this.serverParameters = serverParameters;
        this.customParameters = customParameters;
        this.localExtraParameters = localExtraParameters;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getThirdPartyAdPlacementId() {
        return thirdPartyAdPlacementId;
    }

    @Override
    public Bundle getServerParameters() {
        return serverParameters;
    }

    @Override
    public Bundle getCustomParameters() {
        return customParameters;
    }

    @Override
    public Map<String, Object> getLocalExtraParameters() {
        return localExtraParameters;
    }
}
