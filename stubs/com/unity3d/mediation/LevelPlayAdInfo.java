// Stand-in for the LevelPlay SDK (not on any registry): LevelPlayAdInfo, what LevelPlay tells of a loaded ad: the
// network that filled, its instance, creative, revenue of one impression (USD), precision and auction.
package com.unity3d.mediation;

public class LevelPlayAdInfo {
    private final String adNetwork;
    private final String instanceId;
    private final String instanceName;
    private final String creativeId;
    private final double revenue;
    private final String precision;
    private final String auctionId;

    /**
     * Drops the ad unit id, which the SDK's LevelPlayAdInfo gives by getAdUnitId.
     */
    public LevelPlayAdInfo(String adUnitId, String adNetwork, String instanceId, String instanceName,
                           String creativeId, double revenue, String precision, String auctionId) {
        this.adNetwork = adNetwork;
        this.instanceId = instanceId;
        this.instanceName = instanceName;
        this.creativeId = creativeId;
        this.revenue = revenue;
        this.precision = precision;
        this.auctionId = auctionId;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getPrecision() {
        return precision;
    }

    public String getAuctionId() {
        return auctionId;
    }
}
