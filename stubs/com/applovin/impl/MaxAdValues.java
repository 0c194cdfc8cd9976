// Stand-in for the AppLovin MAX SDK (not on any registry): MaxAdValues, the internal int values of a
// MAX ad (the view size of a banner, for one), which c(..) sets.
package com.applovin.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MaxAdValues {
    private final Map<String, Integer> values = new ConcurrentHashMap<>();

    private void c(String key, int value) {
        values.put(key, value);
    }

    public int getInt(String key, int fallback) {
        Integer value = values.get(key);
        return value != null ? value : fallback;
    }
}
