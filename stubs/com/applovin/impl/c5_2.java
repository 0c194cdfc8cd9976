// Stand-in for the AppLovin SDK (not on any registry): c5_2, the key of one internal setting. The
// keys exist once the class that defines them (v3_2) is loaded; a(name) finds one by its name.
package com.applovin.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class c5_2 {
    private static final Map<String, c5_2> keys = new ConcurrentHashMap<>();

    private final String name;

    c5_2(String name) {
        this.name = name;
        keys.put(name, this);
    }

    public static c5_2 a(String name) {
        return keys.get(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
