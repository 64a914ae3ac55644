/*
 * Receives callbacks from the push SDK and turns pass-through messages into system notifications.
 * onReceiveMessageData acknowledges each message, decodes its JSON payload into a string map and
 * passes the fields to notification. That method picks a target activity by the message type and
 * wraps it in a PendingIntent. createNotification then posts it. Other callbacks cache the client
 * id in StringCache, record the online state in a static flag, and log command results after
 * dispatching them by action code.
 */
package com.pelvivel.chenming.hupeng.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.control.friends.GoodFriendsActivity;
import com.pelvivel.chenming.hupeng.control.friends.NewFriendActivity;
import com.pelvivel.chenming.hupeng.control.group.GroupActivity;
import com.pelvivel.chenming.hupeng.control.group.NewDetailActivity;
import com.pelvivel.chenming.hupeng.control.user.UserInfoActivity;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.eldetec.android.geek.cache.StringCache;
import com.eldetec.android.geek.utils.JSONUtil;

import java.util.Map;

/**
 * 推送服务 继承 GTIntentService 接收来⾃个推的消息
 * onReceiveMessageData ⽅法处理透传消息
 */
public class PushIntentService extends GTIntentService {

    /**
     * Shared log tag for every Log call in this service.
     */
    public static final String TAG = "PushIntentService";
    /**
     * Process-wide flag written only by onReceiveOnlineState; it stays false until the SDK reports
     * a state.
     */
    public static boolean online = false;

    /**
     * 推送服务进程 pid 回调
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + pid);
    }

    /**
     * 消息到达⽅法 处理透传消息（服务端透传消息接口推送的消息）
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // Apart from payload, these values only go into the log below; taskid and messageid also
        // feed the feedback call.
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // feedback
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Log.d(TAG, "call sendFeedbackMessage = " + (result ? "success" : "failed"));


        Log.d(TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = "
                + messageid + "\npkg = " + pkg + "\ncid = " + cid);

        // With no payload there is nothing to parse, so the method ends after logging and shows no
        // notification.
        if (payload == null) {
            Log.e(TAG, "receiver payload = null");
        } else {
            // Bytes are decoded with the platform default charset, so the server must send text in
            // a compatible encoding.
            String data = new String(payload);
            Log.d(TAG, "receiver payload = " + data);
            Log.i("----推送",data);
            // Every field below is read by key from this map; a key the payload lacks gives null.
            Map<String, String> dataMap = JSONUtil.getMapStr(data);
            String title=dataMap.get("title");
            String typeId = dataMap.get("typeId");//通知关联的id
            String type = dataMap.get("type");//通知的类型
            String message = dataMap.get("message");//通知的内容
            String dId=dataMap.get("dId");
            // Whether anything is shown depends entirely on type matching one of the cases in
            // notification.
            notification(message,title,type,typeId,dId);
        }

    }

    /**
     * 获取ClientID（设备唯⼀标识）的方法
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e(TAG, "onReceiveClientId -> cid = " + clientid);
        // The id is cached under StringCache.CLIENTID so other code can read it later; each new
        // callback overwrites the previous value.
        StringCache.put(StringCache.CLIENTID,clientid);
    }

    /**
     * onReceiveOnlineState cid 离线上线通知接口
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        // The parameter shadows the static field, so the class name is needed to assign the field
        // rather than the parameter itself.
        PushIntentService.online = online;
        Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    /**
     * 命令回执回调：10009 设置标签结果，10006 透传消息回执结果
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);
        // Actions other than the two handled below are only logged by the line above.
        int action = cmdMessage.getAction();
        if (action == 10009) {
            // The cast relies on the SDK delivering a SetTagCmdMessage for this action, and the
            // 10006 branch likewise relies on a FeedbackCmdMessage.
            setTagResult((SetTagCmdMessage) cmdMessage);
        } else if ((action == 10006)) {
            feedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    // 发送透传消息的回执
    private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        // These values are read only to be logged; nothing is stored or retried.
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        Log.d(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = "
                + actionid + "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

    /**
     * Turns the SDK's tag result code into readable text for the log; codes with no case keep the
     * initial failure text, so "20007" logs the same as 20005.
     */
    private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        String text = "设置标签失败, 未知异常";
        // The code string must parse as a decimal integer for Integer.valueOf; a value such as "0"
        // selects the success text.
        switch (Integer.valueOf(code)) {
            case 0:
                text = "设置标签成功";
                break;

            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;

            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;

            case 20003:
                text = "设置标签失败, 标签重复";
                break;

            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;

            case 20005:
                text = "设置标签失败, 未知异常";
                break;

            case 20006:
                text = "设置标签失败, tag 为空";
                break;
            case 20008:
                text = "还未登陆成功";
                break;
            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;
            case 20010:
                text = "已存 tag 超过限制";
                break;
        }

        Log.d(TAG, "settag result sn = " + sn + ", code = " + code + ", text = " + text);
    }
    /**
     * Each recognised type builds an explicit Intent for one activity, usually with typeId as an
     * extra, and posts it under a fixed title for that type. An unrecognised type matches no case,
     * so no notification is posted.
     */
    private void notification(String message, String title, String type, String typeId, String dId) {
        PendingIntent resultPendingIntent =null;
        Intent intent;
        // String.valueOf turns a null typeId into "null", so a hash is still produced; for typeId
        // "12" the hash is 49*31+50 = 1569.
        int requestCode = String.valueOf(typeId).hashCode();
        // A switch on a String needs a non-null value, so payloads must carry "type"; matching is
        // exact and case-sensitive.
        switch (type){
            case "activitremind":
                intent=new Intent(this, GroupActivity.class);
                intent.putExtra("id",typeId);
                // Extras do not tell PendingIntents apart, so the request code (from typeId) gives
                // each target its own PendingIntent; FLAG_UPDATE_CURRENT refreshes only a same target.
                resultPendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("活动开始了",message,resultPendingIntent);
                break;
            case "applyFriend":
                // This target gets no extra; typeId only affects the request code here.
                intent=new Intent(this, NewFriendActivity.class);
                resultPendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("好友申请",message,resultPendingIntent);
                break;
            case "newconpanionapply":
                intent=new Intent(this, GroupActivity.class);
                intent.putExtra("id",typeId);
                resultPendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("新的申请",message,resultPendingIntent);
                break;
            case "reply":
                intent=new Intent(this, GroupActivity.class);
                intent.putExtra("id",typeId);
                resultPendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("[回复]",message,resultPendingIntent);
                break;
            // Both this case and "visitorsagree" open the group screen under the same title.
            case "newpartner":
                intent=new Intent(this, GroupActivity.class);
                intent.putExtra("id",typeId);
                resultPendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("新的小伙伴",message,resultPendingIntent);
                break;
            case "visitorsagree":
                intent=new Intent(this, GroupActivity.class);
                intent.putExtra("id",typeId);
                resultPendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("新的小伙伴",message,resultPendingIntent);
                break;
            case "publisheragree":
                intent=new Intent(this, GroupActivity.class);
                intent.putExtra("id",typeId);
                resultPendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("欢迎加入",message,resultPendingIntent);
                break;
            case "avatarAudit":
                // This screen reads the id under "userId", unlike the "id" key used by the other
                // cases.
                intent=new Intent(this, UserInfoActivity.class);
                intent.putExtra("userId",typeId);
                resultPendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("头像审核未通过",message,resultPendingIntent);
                break;
            case "wonderfulactivity":
                // Only this case opens NewDetailActivity; the id extra still carries typeId.
                intent=new Intent(this, NewDetailActivity.class);
                intent.putExtra("id",typeId);
                resultPendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("狐朋游玩",message,resultPendingIntent);
                break;
            case "invitation":
                intent=new Intent(this, GroupActivity.class);
                intent.putExtra("id",typeId);
                resultPendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("快来加入",message,resultPendingIntent);
                break;
            case "agreefriendapply":
                // Accepted and rejected friend requests open the same screen with the same title
                // and differ only in the message text.
                intent=new Intent(this, GoodFriendsActivity.class);
                intent.putExtra("id",typeId);
                resultPendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("好友申请",message,resultPendingIntent);
                break;
            case "rejectfriendapply":
                intent=new Intent(this, GoodFriendsActivity.class);
                intent.putExtra("id",typeId);
                resultPendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("好友申请",message,resultPendingIntent);
                break;
            case "rejectapply":
                intent=new Intent(this, GroupActivity.class);
                intent.putExtra("id",typeId);
                resultPendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification("结伴申请",message,resultPendingIntent);
                break;
        }

    }

    private void createNotification(String title, String message, PendingIntent resultIntent) {
        // The context-only Builder constructor is used, and getNotification() returns the built
        // Notification.
        Notification.Builder builder = new Notification.Builder(this);
        // With auto-cancel the notification is removed when tapped. Only the default sound is
        // applied, and the timestamp shows when it was posted.
        Notification notification = builder.setAutoCancel(true)
                .setWhen(System.currentTimeMillis()).
                        setSmallIcon(R.mipmap.ic_notification).
                        setTicker(getString(R.string.app_name)).
                        setContentTitle(title).
                        setContentText(message).setDefaults(Notification.DEFAULT_SOUND).setContentIntent(resultIntent)
                .getNotification();

        // The manager is looked up on each call rather than kept in a field.
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 随机通知 id，避免新通知覆盖旧通知
        mNotifyMgr.notify((int) (Math.random()*100)+1, notification);

    }
}
