// Stand-in for the AppLovin MAX SDK (not on any registry): MaxAdapterParameters, what MAX passes to
// an adapter with each call: the network's server parameters and the app's local extras.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

import java.util.Map;

public interface MaxAdapterParameters {
    Bundle getServerParameters();

    Map<String, Object> getLocalExtraParameters();
}
