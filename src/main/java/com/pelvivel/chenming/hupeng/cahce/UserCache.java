/*
 * Keeps the signed-in User and the latest Notification in StringCache as JSON strings under two
 * fixed keys, serializing them on put and parsing them back on get.
 */
package com.pelvivel.chenming.hupeng.cahce;

import android.text.TextUtils;

import com.pelvivel.chenming.hupeng.entity.Notification;
import com.pelvivel.chenming.hupeng.entity.User;
import com.eldetec.android.geek.cache.StringCache;
import com.eldetec.android.geek.utils.JSONUtil;

public class UserCache extends StringCache {
	private static final String USER_KEY = "USER_HuPeng";
	private static final String NOTIFICATION_KEY = "Notification_HuPeng";

	public static void putUser(User user) {
		put(USER_KEY, JSONUtil.toString(user));
	}

	public static void putNotification(Notification notification) {
		put(NOTIFICATION_KEY, JSONUtil.toString(notification));
	}

	public static User getUser() {
		String values = get(USER_KEY);
		// An absent or empty stored string gives null, with no parse attempt.
		return !TextUtils.isEmpty(values) ? JSONUtil.getObj(values, User.class) : null;
	}
	public static Notification getNotification() {
		String values = get(NOTIFICATION_KEY);
		return !TextUtils.isEmpty(values) ? JSONUtil.getObj(values, Notification.class) : null;
	}

	/**
	 * Removes only the user entry, so the stored Notification stays, and returns what
	 * StringCache.remove reports.
	 */
	public static boolean clean() {
		return remove(USER_KEY);
	}
}
