/*
 * The environment that a request or initialization reads: the CAS ID, the loader name, settings,
 * privacy, the application and activities, debug mode and an error handler. Each log line it
 * writes takes its tag.
 */
package com.velvovik.mediation.core;

import android.app.Activity;
import android.app.Application;

import java.util.Set;

import ads.AdError2;
import com.velvovik.mediation.LogTagProvider;
import com.velvovik.mediation.MediationPrivacy;
import com.velvovik.mediation.MediationSettings;

/** The environment of a request or an initialization. */
public interface LoadListener extends LogTagProvider {
    String getCasId();

    String getLoaderName();

    MediationSettings getSettings();

    MediationPrivacy getPrivacy();

    Application getContext();

    Activity getCurrentActivity();

    Activity requireActivity();

    boolean isDebugMode();

    void handleError(AdError2 error);

    /**
     * Returns null unless an implementation overrides it.
     */
    default Set<Object> getAllowedSet() {
        return null;
    }
}
