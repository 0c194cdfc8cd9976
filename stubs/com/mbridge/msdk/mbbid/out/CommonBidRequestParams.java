// Stand-in for the Mintegral SDK (not on any registry): the unit that a bid is asked for (its
// placement ID is taken but not kept).
package com.mbridge.msdk.mbbid.out;

public class CommonBidRequestParams {
    private final String unitId;

    public CommonBidRequestParams(String placementId, String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }
}
