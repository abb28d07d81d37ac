/*
 * Stand-in for ShareSDK's PlatformDb: the store of a platform's signed-in user fields. Nobody
 * signs in through the stand-in, so it stays empty and get returns null.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    private final Map<String, String> values = new HashMap<>();

    PlatformDb() {
    }

    public String get(String key) {
        return values.get(key);
    }

    void clear() {
        values.clear();
    }
}
