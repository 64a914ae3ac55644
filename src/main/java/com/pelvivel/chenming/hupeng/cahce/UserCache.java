package com.pelvivel.chenming.hupeng.cahce;

import android.text.TextUtils;

import com.pelvivel.chenming.hupeng.entity.Notification;
import com.pelvivel.chenming.hupeng.entity.User;
import com.eldetec.android.geek.cache.StringCache;
import com.eldetec.android.geek.utils.JSONUtil;

public class UserCache extends StringCache {
	private static final String KEY = "USER_HuPeng";
	private static final String KEY2 = "Notification_HuPeng";

	public static void putUser(User user) {
		put(KEY, JSONUtil.toString(user));
	}

	public static void putNotification(Notification notification) {
		put(KEY2, JSONUtil.toString(notification));
	}

	public static User getUser() {
		String values = get(KEY);
		return !TextUtils.isEmpty(values) ? JSONUtil.getObj(values, User.class) : null;
	}
	public static Notification getNotification() {
		String values = get(KEY2);
		return !TextUtils.isEmpty(values) ? JSONUtil.getObj(values, Notification.class) : null;
	}

	public static boolean clean() {
		return remove(KEY);
	}
}
