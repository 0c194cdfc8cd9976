// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): the colour theme an ad is
// asked to use.
package com.yandex.mobile.ads.common;

public enum AdTheme {
    LIGHT,
    DARK
}
