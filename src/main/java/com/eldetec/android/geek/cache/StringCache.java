/*
 * Static helpers that store, read and delete string values in the key-value store returned by the
 * inherited cache(). Each write opens its own editor and commits it at once. A missing key reads
 * back as the empty string.
 */
package com.eldetec.android.geek.cache;

import android.text.TextUtils;

/**
 * @Description: 字符串存储
 * @className: StringCache.java
 * 
 */
public class StringCache extends GeekCache {

    public static final String CLIENTID = "CLIENTID";

    /**
     * 存
     * 
     * @param key
     * @param value
     */
    public static void put(String key, String value) {
        cache().edit().putString(key, value).commit();
    }

    /**
     * 取
     * 
     * @param key
     * @return
     */
    public static String get(String key, String defValue) {
        return cache().getString(key, defValue);
    }
    
    public static String get(String key) {
    	// A missing key comes back as "", so callers of this overload cannot tell an absent key
    	// from one stored as empty.
    	return get(key, "");
    }

    /**
     * @return true 为空
     */
    public static boolean isEmpty(String key) {
        return TextUtils.isEmpty(get(key));
    }

    /**
     * 清除
     */
    public static boolean remove(String key) {
        boolean isSuc = false;
        // Only a key holding non-empty text is removed and reported as true; a key stored as "" is
        // left in place and false is returned.
        if (!isEmpty(key)) {
            cache().edit().remove(key).commit();
            isSuc = true;
        }
        return isSuc;
    }
}
