/*
 * Collects static push-related entry points that take an Android Context, with signatures built on
 * the Rong push library's types. stopRongPush hands its context to RongPushClient.stopRongPush;
 * the other methods have bodies with no statements.
 */
package com.pelvivel.chenming.hupeng.utils;

import android.content.Context;

import io.rong.push.RongPushClient;
import io.rong.push.common.RongException;
import io.rong.push.notification.PushNotificationMessage;

public class RongYunUtil {
    public static void registerGCM(Context context) throws RongException {
    }

    public static void registerMiPush(Context context, String miAppId, String miAppKey) {
    }

    public static void registerHWPush(Context context) {
    }

    public static void clearAllNotifications(Context context) {
    }

    public static void clearAllPushNotifications(Context context) {
    }

    public static void clearAllPushServiceNotifications(Context context) {
    }

    public static void clearNotificationById(Context context, int notificationId) {
    }

    public static void recordNotificationEvent(String pushId) {
    }

    public static void stopRongPush(Context context) {
        // Holds no state of its own, so each call simply repeats the client call with the given
        // context.
        RongPushClient.stopRongPush(context);
    }

    public static void sendNotification(Context context, PushNotificationMessage notificationMessage) {
    }

    public static void checkManifest(Context context) throws RongException {
    }

}
