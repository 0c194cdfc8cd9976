// Stand-in for the LevelPlay SDK (not on any registry): LevelPlayImpressionData, the data of one impression.
package com.unity3d.mediation.impression;

/**
 * Only five fields are carried here; LevelPlay's impression data reports more, such as the auction
 * id and country.
 */
public class LevelPlayImpressionData {
    private final String adNetwork;
    private final String creativeId;
    private final String instanceId;
    private final Double revenue;
    private final String precision;

    public LevelPlayImpressionData(String adNetwork, String creativeId, String instanceId, Double revenue, String precision) {
        this.adNetwork = adNetwork;
        this.creativeId = creativeId;
        this.instanceId = instanceId;
        this.revenue = revenue;
        this.precision = precision;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getPrecision() {
        return precision;
    }
}
