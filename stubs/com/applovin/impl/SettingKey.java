// Stand-in for the AppLovin SDK (not on any registry): SettingKey, the key of one internal setting.
// The keys exist once the class that defines them (SettingKeys) is loaded; find(name) finds one by
// its name.
package com.applovin.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SettingKey {
    private static final Map<String, SettingKey> keys = new ConcurrentHashMap<>();

    private final String name;

    SettingKey(String name) {
        this.name = name;
        keys.put(name, this);
    }

    public static SettingKey find(String name) {
        return keys.get(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
