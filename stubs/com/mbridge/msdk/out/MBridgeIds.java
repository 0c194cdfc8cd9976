// Stand-in for the Mintegral SDK (not on any registry): MBridgeIds, the unit that a callback is
// about (its placement ID is taken but not kept).
package com.mbridge.msdk.out;

public final class MBridgeIds {
    private final String unitId;

    public MBridgeIds(String placementId, String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }
}
