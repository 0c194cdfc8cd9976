// Stand-in for the DT Exchange SDK (com.fyber.inneractive.sdk, not on any registry):
// InneractiveAdRequest, the request of an ad for a spot id.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {
    private final String spotId;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }

    public String getSpotId() {
        return spotId;
    }
}
