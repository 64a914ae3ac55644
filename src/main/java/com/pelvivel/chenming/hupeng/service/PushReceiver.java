/*
 * Receives push broadcasts and turns message payloads into status-bar notifications. onReceive
 * branches on the integer "action" extra. For a message, the payload is decoded as JSON and its
 * type and typeId go to notification, which picks the target activity and extras;
 * createNotification then builds and posts the notification. For a client-ID event, the ID is
 * stored in StringCache. Notifications use the activity held by ActivityManager as their Context
 * when there is one, and the receiver's Context otherwise.
 */
package com.pelvivel.chenming.hupeng.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.control.friends.NewFriendActivity;
import com.pelvivel.chenming.hupeng.control.group.GroupActivity;
import com.pelvivel.chenming.hupeng.control.group.NewDetailActivity;
import com.pelvivel.chenming.hupeng.control.user.UserInfoActivity;
import com.eldetec.android.geek.cache.StringCache;
import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.geek.utils.JSONUtil;

import java.util.Map;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // getExtras must not be null here; action values other than 10001 and 10002 fall through
        // to default and are ignored.
        switch (bundle.getInt("action")) {
            // 如果收到消息，则显示消息
            case 10001:
                bundle.getString("taskid");
                bundle.getString("messageid");
                byte[] payload = bundle.getByteArray("payload");
                // A missing payload skips the notification without any log or error.
                if (payload != null) {
                    // The bytes are decoded with the platform default charset, and the text must
                    // be a JSON object with string values under title, typeId, type and message.
                    String data = new String(payload);
                    Log.i("----推送", data);
                    Map<String, String> dataMap = JSONUtil.getMapStr(data);
                    String title = dataMap.get("title");
                    String typeId = dataMap.get("typeId");
                    String type = dataMap.get("type");
                    String message = dataMap.get("message");
                    // The activity held by ActivityManager serves as the Context for the
                    // notification and its intents; with none held (app in the background), the receiver's own.
                    BaseActivity mActivity = (BaseActivity) ActivityManager.getActivity().get();
                    notification(mActivity == null ? context : mActivity, message, title, type, typeId);
                    // 本地通知，当你的app处于前台，在状态栏也可以看到通知
                }
                break;
            // 获取个推 ClientID 事件
            case 10002:
                String clientid = bundle.getString("clientid");
                // Overwrites any earlier client ID, so the cache holds the latest one reported.
                StringCache.put(StringCache.CLIENTID, clientid);
                break;
            default:
                break;
        }
    }

    private void notification(Context context, String message, String title, String type, String typeId) {
        // String.valueOf turns a null typeId into "null", so this line never throws. Equal typeIds
        // give equal codes: "42" gives 52*31+50 = 1662. A later notification for the same target
        // therefore replaces the extras of the earlier PendingIntent.
        int requestCode = String.valueOf(typeId).hashCode();
        // type must be non-null or the string switch throws NullPointerException; unknown types
        // post nothing.
        switch (type) {
            case "applyFriend"://好友申请
                // This is the only target started without extras, so here typeId only sets the
                // request code.
                Intent applyFriend = new Intent(context, NewFriendActivity.class);
                // PendingIntents for the same activity class match whatever their extras, so the
                // request code (from typeId) keeps each target's own "id" under FLAG_UPDATE_CURRENT.
                PendingIntent resultPendingIntent0 = PendingIntent.getActivity(context, requestCode, applyFriend, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("好友申请", message, context, resultPendingIntent0);
                break;
            case "invitation":
                // Most types open GroupActivity with typeId as the "id" extra and differ only in
                // the notification title.
                Intent invitation = new Intent(context, GroupActivity.class);
                invitation.putExtra("id", typeId);
                PendingIntent resultPendingIntent1 = PendingIntent.getActivity(context, requestCode, invitation, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("快来加入吧", message, context, resultPendingIntent1);
                break;
            case "newconpanionapply"://  小伙伴申请消息
                Intent newconpanionapply = new Intent(context, GroupActivity.class);
                newconpanionapply.putExtra("id", typeId);
                PendingIntent resultPendingIntent2 = PendingIntent.getActivity(context, requestCode, newconpanionapply, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("新的申请", message, context, resultPendingIntent2);
                break;
            case "reply":// 评论
                Intent reply = new Intent(context, GroupActivity.class);
                reply.putExtra("id", typeId);
                PendingIntent resultPendingIntent3 = PendingIntent.getActivity(context, requestCode, reply, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("[回复]", message, context, resultPendingIntent3);
                break;
            case "newpartner":
                Intent newpartner = new Intent(context, GroupActivity.class);
                newpartner.putExtra("id", typeId);
                PendingIntent resultPendingIntent4 = PendingIntent.getActivity(context, requestCode, newpartner, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("新的小伙伴", message, context, resultPendingIntent4);
                break;
            case "wonderfulactivity":// 精彩活动
                // Same pattern, but this one opens NewDetailActivity.
                Intent wonderfulactivity = new Intent(context, NewDetailActivity.class);
                wonderfulactivity.putExtra("id", typeId);
                PendingIntent resultPendingIntent8 = PendingIntent.getActivity(context, requestCode, wonderfulactivity, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("精彩活动", message, context, resultPendingIntent8);
                break;
            case "visitorsagree":// 等同于新的小伙伴消息
                Intent visitorsagree = new Intent(context, GroupActivity.class);
                visitorsagree.putExtra("id", typeId);
                PendingIntent resultPendingIntent5 = PendingIntent.getActivity(context, requestCode, visitorsagree, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("新的小伙伴", message, context, resultPendingIntent5);
                break;
            case "activitremind":// 活动提醒
                Intent activitremind = new Intent(context, GroupActivity.class);
                activitremind.putExtra("id", typeId);
                PendingIntent resultPendingIntent6 = PendingIntent.getActivity(context, requestCode, activitremind, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("活动开始了", message, context, resultPendingIntent6);
                break;
            case "publisheragree":
                Intent publisheragree = new Intent(context, GroupActivity.class);
                publisheragree.putExtra("id", typeId);
                PendingIntent resultPendingIntent7 = PendingIntent.getActivity(context, requestCode, publisheragree, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("欢迎加入", message, context, resultPendingIntent7);
                break;
            case "avatarAudit":// 头像未通过审核
                Intent avatarAudit = new Intent(context, UserInfoActivity.class);
                // Passed under the key "userId" instead of "id".
                avatarAudit.putExtra("userId", typeId);
                PendingIntent resultPendingIntent9 = PendingIntent.getActivity(context, requestCode, avatarAudit, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("头像审核未通过", message, context, resultPendingIntent9);
                break;
            default:
                break;
        }
    }

    /**
     * 显示通知栏点击跳转
     */
    private void createNotification(String title, String message, Context context, PendingIntent resultIntent) {
        // The title here is the fixed label picked in notification, not the payload's title.
        // Auto-cancel removes the entry when it is tapped, and only the default sound is applied,
        // without default vibration or lights.
        Notification notification = new Notification.Builder(context)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(context.getString(R.string.app_name))
                .setContentTitle(title)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(resultIntent)
                .getNotification();
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is a random integer from 1 to 100 (for 0.537, 53.7+1 = 54.7 truncates to 54).
        // Notifications therefore normally stack, but two that draw the same id replace each
        // other.
        mNotifyMgr.notify((int) (Math.random() * 100 + 1), notification);
    }
}
