package com.pelvivel.chenming.hupeng.messages;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.eldetec.android.geek.cache.BooleanCache;
import com.eldetec.android.geek.cache.StringCache;
import com.eldetec.android.getui.GetuiPushInstance;
import com.igexin.sdk.PushManager;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.ServerBacked;
import com.pelvivel.chenming.hupeng.control.WelcomeActivity;
import com.pelvivel.chenming.hupeng.control.friends.GoodFriendsActivity;
import com.pelvivel.chenming.hupeng.control.friends.NewFriendActivity;
import com.pelvivel.chenming.hupeng.control.group.GroupActivity;
import com.pelvivel.chenming.hupeng.control.group.NewDetailActivity;
import com.pelvivel.chenming.hupeng.control.settting.SettingActivity;
import com.pelvivel.chenming.hupeng.control.user.LoginActivity;
import com.pelvivel.chenming.hupeng.control.user.UserInfoActivity;
import com.pelvivel.chenming.hupeng.entity.User;
import com.pelvivel.chenming.hupeng.friends.FriendsTest;
import com.pelvivel.chenming.hupeng.service.PushIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.StubServer;

import static com.pelvivel.chenming.hupeng.friends.FriendsTest.row;
import static com.pelvivel.chenming.hupeng.friends.FriendsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push (jobs P1-P4): registration, payloads to notifications through the service and the receiver. */
public class PushTest extends ServerBacked {

    /** Starts the push service as the splash does, with a screen in front (the receiver posts from it). */
    static void ready() {
        GetuiPushInstance.init(RuntimeEnvironment.getApplication(), PushIntentService.class);
        Robolectric.buildActivity(SettingActivity.class).setup();
    }

    static NotificationManager nm() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static Notification latest() {
        List<Notification> all = shadowOf(nm()).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    /** Has the push cloud send a payload; returns the notification of the service, then the receiver's (null: none). */
    static Notification[] push(String type, String typeId) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        nm().cancelAll();
        String json = "{\"title\":\"狐朋\",\"type\":\"" + type + "\",\"typeId\":\"" + typeId + "\",\"message\":\"有新消息\",\"dId\":\"1\"}";
        assertTrue(PushManager.transmitForTests(json.getBytes(StandardCharsets.UTF_8)));
        looper.runOneTask();
        Notification service = latest();
        nm().cancelAll();
        looper.idle();
        return new Notification[]{service, latest()};
    }

    static Intent target(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void p1DeviceRegistersAndLoginSendsItsClientId() {
        BooleanCache.put("First", false);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        String cid = StringCache.get("CLIENTID");
        assertNotNull(cid);
        String mobile = "13700000001";
        call("account/send_sms.htm", "mobileNo", mobile, "type", "register");
        call("account/register.htm", "mobileNo", mobile, "checkCode", StubServer.lastCode(mobile), "password", "password1", "step", "2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phoneNum)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText("password1");
        login.findViewById(R.id.btn_login).performClick();
        until(() -> cid.equals(StubServer.deviceId(mobile)));
    }

    @Test
    public void p2PushedFriendRequestOpensTheNewFriendsScreen() {
        User me = logIn("推送甲"), asker = newUser("推送乙");
        FriendsTest.request(asker, me);
        ready();
        Notification n = push("applyFriend", asker.getId())[0];
        assertEquals("好友申请", title(n));
        NewFriendActivity page = Robolectric.buildActivity(NewFriendActivity.class, target(n)).setup().get();
        assertEquals("推送乙", text(row(page.findViewById(R.id.listView), 1, 0), R.id.tv_userName));
    }

    @Test
    public void p3ReceiverInTheManifestHandlesTheSamePayload() {
        logIn("推送丙");
        ready();
        Notification[] n = push("wonderfulactivity", "2");
        assertEquals("狐朋游玩", title(n[0]));
        assertEquals("精彩活动", title(n[1]));
        assertEquals(NewDetailActivity.class.getName(), target(n[1]).getComponent().getClassName());
        assertEquals("2", target(n[1]).getStringExtra("id"));
    }

    @Test
    public void p4MessagesAreAcknowledged() {
        logIn("推送丁");
        ready();
        ShadowLog.clear();
        push("reply", "5");
        assertTrue(PushIntentService.online);
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PushIntentService.TAG)) log.append(item.msg).append('\n');
        assertTrue(log.toString().contains("call sendFeedbackMessage = success"));
        assertTrue(log.toString().contains("actionid = 90001\nresult = 0"));
    }

    @Test
    public void eachPayloadTypeOpensItsScreen() {
        logIn("推送戊");
        ready();
        Object[][] types = {{"activitremind", GroupActivity.class}, {"applyFriend", NewFriendActivity.class},
                {"newconpanionapply", GroupActivity.class}, {"reply", GroupActivity.class}, {"newpartner", GroupActivity.class},
                {"visitorsagree", GroupActivity.class}, {"publisheragree", GroupActivity.class}, {"avatarAudit", UserInfoActivity.class},
                {"wonderfulactivity", NewDetailActivity.class}, {"invitation", GroupActivity.class},
                {"agreefriendapply", GoodFriendsActivity.class, ""}, {"rejectfriendapply", GoodFriendsActivity.class, ""},
                {"rejectapply", GroupActivity.class, ""}};
        for (Object[] t : types) {
            Notification[] n = push((String) t[0], "42");
            for (int k = 0; k < (t.length == 3 ? 1 : 2); k++) {
                Intent i = target(n[k]);
                assertEquals(((Class<?>) t[1]).getName(), i.getComponent().getClassName());
                assertEquals(t[1] == NewFriendActivity.class ? null : "42", i.getStringExtra(t[1] == UserInfoActivity.class ? "userId" : "id"));
            }
            if (t.length == 3) assertNull(n[1]);
        }
        Notification[] none = push("unknown", "42");
        assertNull(none[0]);
        assertNull(none[1]);
    }
}
