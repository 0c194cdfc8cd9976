// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): the warning text that some
// native ads must show (the stand-in's ads carry none).
package com.yandex.mobile.ads.nativeads;

public final class NativeAdWarning {
    private final String value;

    NativeAdWarning(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
