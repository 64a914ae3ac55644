/*
 * Gives cache subclasses one private SharedPreferences file, looked up again on each call through
 * the application context, so GeekApplication must already exist.
 */
package com.eldetec.android.geek.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldetec.android.geek.GeekApplication;

/**
 * @Description: 本地存储基类，所有键共用一个 SharedPreferences 文件
 * @className: GeekCache.java
 */
public class GeekCache {

    private static final String NAME = "geek_cache";

    protected static SharedPreferences cache() {
        return GeekApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
