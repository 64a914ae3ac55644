/*
 * Connects to the RongIM service only from the app's main process. getCurProcessName finds this
 * process's name by matching its pid among the running processes. connect compares that name with
 * the package name and passes the token and callback to RongIM.connect only when they are equal.
 * In any other process nothing is sent and the callback is not called.
 */
package io.rong.imkit.bo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import io.rong.imkit.RongIM;

/**
 * 融云连接
 */
public class RongIMBo {

    /**
     * 当前进程名，找不到时返回 null
     */
    public static String getCurProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * 用 token 连接融云，结果回调到 callback。Only the app's main process connects.
     */
    public static void connect(Context context, String token, RongIMConnectCallback callback) {
        if (context.getApplicationInfo().packageName.equals(getCurProcessName(context.getApplicationContext()))) {
            RongIM.connect(token, callback);
        }
    }
}
