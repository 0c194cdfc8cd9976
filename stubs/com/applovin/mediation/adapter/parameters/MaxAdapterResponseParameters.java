// Stand-in for the AppLovin MAX SDK (not on any registry): MaxAdapterResponseParameters, the
// parameters of a load: the MAX ad unit, the network's placement id as MAX's server gives it, and
// the custom parameters set for the network on the unit.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public interface MaxAdapterResponseParameters extends MaxAdapterParameters {
    String getAdUnitId();

    String getThirdPartyAdPlacementId();

    Bundle getCustomParameters();
}
