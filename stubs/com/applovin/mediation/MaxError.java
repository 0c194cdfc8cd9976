// Stand-in for the AppLovin MAX SDK (not on any registry): MaxError, why a MAX ad failed to load or
// to show, with the waterfall that was tried for a load.
package com.applovin.mediation;

public final class MaxError {
    private final int code;
    private final String message;
    private final MaxAdWaterfallInfo waterfall;

    public MaxError(int code, String message, MaxAdWaterfallInfo waterfall) {
        this.code = code;
        this.message = message;
        this.waterfall = waterfall;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** The message of the mediated network that failed; empty when MAX itself failed. */
    public String getMediatedNetworkErrorMessage() {
        // Always empty in this stub; the SDK's error can carry the network's message.
        return "";
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }

    @Override
    public String toString() {
        return "MaxError(" + code + ", " + message + ")";
    }
}
