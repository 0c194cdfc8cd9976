// Stand-in for Google's ad server, which cannot be had: the custom-event settings of each ad unit's
// mediation group, which the AdMob console sets ("Label" and "Parameter" of the custom event).
// Runs and tests set them here; Google's mediation gives them to the custom event as its server
// parameters.
package com.google.android.gms.ads.internal;

import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MediationGroups {
    private static final Map<String, Bundle> customEvents = new ConcurrentHashMap<>();

    private MediationGroups() {
    }

    /** Sets the label and parameter (either may be null) of the custom event of [adUnitId]. */
    public static void setCustomEvent(String adUnitId, String label, String parameter) {
        Bundle server = new Bundle();
        if (label != null) server.putString("label", label);
        if (parameter != null) server.putString("parameter", parameter);
        customEvents.put(adUnitId, server);
    }

    /** A copy of the server parameters of [adUnitId]'s custom event; empty when none is set. */
    public static Bundle serverParameters(String adUnitId) {
        Bundle server = customEvents.get(adUnitId);
        return server != null ? new Bundle(server) : new Bundle();
    }
}
