// Stand-in for the Vungle (Liftoff) Ads SDK (com.vungle.ads, not on any registry): VungleError, the
// error of an initialization, a load or a play, with its code and message.
package com.vungle.ads;

public final class VungleError {
    public static final int SDK_NOT_INITIALIZED = 1;
    public static final int INVALID_APP_ID = 2;
    public static final int INVALID_PLACEMENT_ID = 3;
    public static final int AD_MARKUP_INVALID = 4;
    public static final int NO_SERVE = 5;

    private final int code;
    private final String errorMessage;

    public VungleError(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
