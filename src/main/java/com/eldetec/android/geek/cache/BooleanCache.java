package com.eldetec.android.geek.cache;

/**
 * @Description: 布尔值存储
 * @className: BooleanCache.java
 */
public class BooleanCache extends GeekCache {

    /**
     * 存
     *
     * @param key
     * @param value
     */
    public static void put(String key, boolean value) {
        // commit writes synchronously before returning.
        cache().edit().putBoolean(key, value).commit();
    }

    /**
     * 取
     *
     * @param key
     * @param defValue 未存过时返回
     * @return
     */
    public static boolean get(String key, boolean defValue) {
        return cache().getBoolean(key, defValue);
    }

    /**
     * 同 get
     */
    public static boolean is(String key, boolean defValue) {
        return get(key, defValue);
    }
}
