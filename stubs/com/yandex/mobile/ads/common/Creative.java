// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): one creative of a loaded ad.
package com.yandex.mobile.ads.common;

public final class Creative {
    private final String creativeId;

    public Creative(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
