// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): why a load failed.
package com.yandex.mobile.ads.common;

public final class AdRequestError {
    private final int code;
    private final String description;

    /** [code]: 1 internal error, 2 invalid request, 3 network error, 4 no fill. */
    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
