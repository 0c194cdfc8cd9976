// Stand-in for the AppLovin MAX SDK (not on any registry): MaxAdValues, the internal int values of a
// MAX ad (the view size of a banner, for one), which c(..) sets. The adapter calls c(..) by
// reflection; the stand-in keeps no value, as nothing reads one.
package com.applovin.impl;

public abstract class MaxAdValues {
    private void c(String key, int value) {
    }
}
