/*
 * Reads screen size and dp scaling from the application's display metrics, fetched again on each
 * call, so values follow rotation and need GeekApplication to have run onCreate. Every result is
 * in pixels.
 */
package com.eldetec.android.geek.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.eldetec.android.geek.GeekApplication;

/**
 * @Description: 屏幕尺寸工具（单位 px）
 * @className: Window.java
 */
public class Window {

    private static Resources resources() {
        return GeekApplication.getContext().getResources();
    }

    private static DisplayMetrics metrics() {
        return resources().getDisplayMetrics();
    }

    /**
     * dp 转 px，四舍五入：密度 3 时 toPx(25) = 75
     */
    public static int toPx(float dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest; with density 1.5,
        // toPx(-1) gives -1, as the cast truncates toward zero.
        return (int) (dp * metrics().density + 0.5f);
    }

    /**
     * 屏幕宽度
     */
    public static int getWith() {
        return metrics().widthPixels;
    }

    /**
     * 屏幕高度
     */
    public static int getHeight() {
        return metrics().heightPixels;
    }

    /**
     * 状态栏高度，取系统 dimen status_bar_height
     */
    public static int getStatusBarHeight() {
        int id = resources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, so the height is then 0.
        return id > 0 ? resources().getDimensionPixelSize(id) : 0;
    }
}
