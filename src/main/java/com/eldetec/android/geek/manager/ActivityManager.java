/*
 * Keeps a process-wide list of activities in creation order, fed by GeekActivity's onCreate and
 * onDestroy. get walks from newest to oldest for the top activity that is not finishing; the
 * finish methods work on a copy of the list, since finishing can lead to onDestroy removing
 * entries. Class matching is exact, so subclasses do not match.
 */
package com.eldetec.android.geek.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: Activity 管理（GeekActivity 创建时登记，销毁时移除）
 * @className: ActivityManager.java
 */
public class ActivityManager {

    private static final ActivityManager manager = new ActivityManager();

    /** In creation order; the last one is the newest. */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityManager getActivity() {
        return manager;
    }

    public void add(Activity activity) {
        // Duplicates are not checked; an activity added twice stays listed until removed twice.
        activities.add(activity);
    }

    public void remove(Activity activity) {
        // Removes the first equal entry; an activity not in the list is ignored.
        activities.remove(activity);
    }

    /**
     * 当前（最上层）Activity：最新的未在关闭中的一个，没有时返回 null
     */
    public Activity get() {
        // With A then B listed and B finishing, A is returned.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /**
     * 关闭全部
     */
    public void finishAll() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    /**
     * 关闭除 cls 以外的全部
     */
    public void finishExceptOne(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass() != cls) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭 cls 的所有实例
     */
    public void finish(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }
}
