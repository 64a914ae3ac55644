/*
 * Thin wrappers that show short toasts and write debug log lines. The toast form without an
 * activity looks up the current one through ActivityManager and does nothing when none is held.
 */
package com.eldetec.android.geek.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.eldetec.android.geek.manager.ActivityManager;

/**
 * 打印统一管理
 * 
 */
public class PrintUtil {

    /**
     * 提示
     * 
     * @param str
     */
    public static void toastMakeText(String str) {
        // The activity comes from the reference that ActivityManager holds, and get() may yield
        // null, so the toast is silently skipped in that case.
        Activity activity = ActivityManager.getActivity().get();
        if (activity != null) {
            toastMakeText(activity, str);
        }
    }

    /**
     * 提示
     * 
     * @param str
     */
    public static void toastMakeText(Activity activity, String str) {
        // Null text shows no toast; empty text still does.
        if (str != null)
            Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Android Logcat
     * 
     * @param str
     */
    public static void log(Object str) {
        // String.valueOf turns a null argument into the text "null", and every such line goes
        // under the fixed tag "--->".
        log("--->", String.valueOf(str));
    }

    public static void log(String tag, String msg) {
            Log.d(tag, msg);
    }
}
