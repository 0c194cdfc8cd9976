// Stand-in for the AppLovin SDK (not on any registry): d5_2, the store of the internal settings'
// values.
package com.applovin.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class d5_2 {
    private final Map<c5_2, Object> values = new ConcurrentHashMap<>();

    public void a(c5_2 key, Object value) {
        values.put(key, value);
    }

    public Object get(c5_2 key) {
        return values.get(key);
    }
}
