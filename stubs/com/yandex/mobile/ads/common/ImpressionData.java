// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): the data of one impression,
// as JSON.
package com.yandex.mobile.ads.common;

public final class ImpressionData {
    private final String rawData;

    public ImpressionData(String rawData) {
        this.rawData = rawData;
    }

    public String getRawData() {
        return rawData;
    }
}
