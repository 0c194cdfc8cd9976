/*
 * The contract of a loaded ad: its source and unit, creative, price with its precision, extras and
 * listener, plus destroy and expiry. MediationAd gives a plain field-backed implementation.
 */
package com.velvovik.mediation.core;

import androidx.annotation.Nullable;

import com.velvovik.mediation.api.MediationAdListener;

/** A loaded ad as the mediation sees it: its source, price and events listener. */
public interface CoreAd extends AdLoadResult {
    String getSourceName();

    boolean isExpired();

    void destroy();

    /**
     * In MediationAd this turns null after destroy(), so a caller checks it before sending an
     * event.
     */
    @Nullable
    MediationAdListener getListener();

    void setListener(@Nullable MediationAdListener listener);

    String getUnitId();

    void setUnitId(String unitId);

    int getSourceId();

    void setSourceId(int sourceId);

    String getCreativeId();

    void setCreativeId(String creativeId);

    int getRevenuePrecision();

    void setRevenuePrecision(int precision);

    double getCostPerMille();

    void setCostPerMille(double costPerMille);

    @Nullable
    AdExtras getExtras();

    void setExtras(@Nullable AdExtras extras);
}
