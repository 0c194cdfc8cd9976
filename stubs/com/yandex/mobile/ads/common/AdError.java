// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): why a show failed.
package com.yandex.mobile.ads.common;

public final class AdError {
    private final String description;

    public AdError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
