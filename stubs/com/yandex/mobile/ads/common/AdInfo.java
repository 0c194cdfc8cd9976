// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): what a loaded ad shows.
package com.yandex.mobile.ads.common;

import java.util.List;

public final class AdInfo {
    private final List<Creative> creatives;

    public AdInfo(List<Creative> creatives) {
        this.creatives = creatives;
    }

    public List<Creative> getCreatives() {
        return creatives;
    }
}
