/*
 * Keeps a loaded ad's common state in plain fields behind the CoreAd accessors, so an adapter
 * subclasses it and sets only what its network reports. destroy() marks the ad expired and drops
 * its listener. setInformation copies another ad's identity, price and extras onto this one.
 */
package com.velvovik.mediation.core;

import androidx.annotation.Nullable;

import com.velvovik.internal.mediation.AdSourceRegistry;
import com.velvovik.mediation.api.MediationAdListener;

/** Base of the ads that network adapters load. */
public class MediationAd implements CoreAd {
    private MediationAdListener listener;
    private String unitId = "";
    /**
     * Source 33 holds until the adapter sets its own; getSourceName looks the name up by this id.
     */
    private int sourceId = 33;
    private String creativeId;
    /**
     * An ad whose adapter never sets a precision reports 2.
     */
    private int revenuePrecision = 2;
    private double costPerMille;
    private AdExtras extras;
    private boolean destroyed;

    @Override
    public String getSourceName() {
        // Looked up on each call, so the name follows any later setSourceId or setInformation.
        return AdSourceRegistry.INSTANCE.getAdapterById(sourceId).name;
    }

    @Override
    public boolean isExpired() {
        // In this base class only destroy() makes an ad expired; there is no time limit.
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        // With the listener gone, getListener returns null, so no later event reaches the old
        // listener.
        listener = null;
    }

    @Nullable
    @Override
    public MediationAdListener getListener() {
        return listener;
    }

    @Override
    public void setListener(@Nullable MediationAdListener listener) {
        this.listener = listener;
    }

    @Override
    public String getUnitId() {
        return unitId;
    }

    @Override
    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public int getSourceId() {
        return sourceId;
    }

    @Override
    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    @Override
    public int getRevenuePrecision() {
        return revenuePrecision;
    }

    @Override
    public void setRevenuePrecision(int precision) {
        revenuePrecision = precision;
    }

    @Override
    public double getCostPerMille() {
        return costPerMille;
    }

    @Override
    public void setCostPerMille(double costPerMille) {
        this.costPerMille = costPerMille;
    }

    /** Takes the source, unit, creative, price and extras of the ad that this one stands for. */
    public void setInformation(CoreAd ad) {
        // Copies six values; the listener and the destroyed flag stay this ad's own, and the
        // extras object is shared by reference, not copied.
        sourceId = ad.getSourceId();
        unitId = ad.getUnitId();
        creativeId = ad.getCreativeId();
        revenuePrecision = ad.getRevenuePrecision();
        costPerMille = ad.getCostPerMille();
        extras = ad.getExtras();
    }

    @Nullable
    @Override
    public AdExtras getExtras() {
        return extras;
    }

    @Override
    public void setExtras(@Nullable AdExtras extras) {
        this.extras = extras;
    }
}
