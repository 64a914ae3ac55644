/*
 * Tests how the app turns push payloads into notifications: registration of the device, the title
 * and target of each notification, the manifest receiver used when no service is registered, and
 * the acknowledgement of each message. Each test calls ready first, then push, which injects one
 * JSON payload through PushManager.transmitForTests and returns the one notification it led to.
 * Before each payload, push cancels all notifications, so every call sees only its own result.
 * target and title read back what a notification would open and what it shows.
 */
package com.pelvivel.chenming.hupeng.messages;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.eldetec.android.geek.cache.BooleanCache;
import com.eldetec.android.geek.cache.StringCache;
import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.getui.GetuiPushInstance;
import com.igexin.sdk.PushManager;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.ServerBacked;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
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

/** Push (jobs P1-P4): registration, payloads to notifications through the service, or the receiver where none is registered. */
public class PushTest extends ServerBacked {

    /** Starts the push service as the splash does, with a screen in front (the receiver posts from it). */
    static void ready() {
        // A screen is put in front because the receiver posts its notification from one.
        GetuiPushInstance.init(RuntimeEnvironment.getApplication(), PushIntentService.class);
        Robolectric.buildActivity(SettingActivity.class).setup();
    }

    static NotificationManager nm() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static Notification latest() {
        List<Notification> all = shadowOf(nm()).getAllNotifications();
        // push asserts there is at most one notification, so index 0 is that one; null means the
        // payload posted nothing.
        return all.isEmpty() ? null : all.get(0);
    }

    /** Has the push cloud send a payload; returns the one notification it gives (null: none). */
    static Notification push(String type, String typeId) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs pending main-thread work first so it cannot post a notification after cancelAll.
        looper.idle();
        nm().cancelAll();
        // The payload carries the title, the type that picks the screen, the typeId passed on to
        // it, the message and dId.
        String json = "{\"title\":\"狐朋\",\"type\":\"" + type + "\",\"typeId\":\"" + typeId + "\",\"message\":\"有新消息\",\"dId\":\"1\"}";
        // transmitForTests returns whether the payload was delivered; the test fails if it was
        // not.
        assertTrue(PushManager.transmitForTests(json.getBytes(StandardCharsets.UTF_8)));
        // Handling runs on the main looper, so it is idled again before notifications are read.
        looper.idle();
        assertTrue(shadowOf(nm()).getAllNotifications().size() <= 1);
        return latest();
    }

    static Intent target(Notification n) {
        // The notification's content PendingIntent, read back as the Intent it would start.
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
        // Starting the welcome screen registers the device, after which its client id is stored
        // under "CLIENTID".
        String cid = StringCache.get("CLIENTID");
        assertNotNull(cid);
        String mobile = "13700000001";
        call("account/send_sms.htm", "mobileNo", mobile, "type", "register");
        // The account is registered with the code the stub server recorded for that number.
        call("account/register.htm", "mobileNo", mobile, "checkCode", StubServer.lastCode(mobile), "password", "password1", "step", "2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phoneNum)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText("password1");
        login.findViewById(R.id.btn_login).performClick();
        // The login is done through the UI; the test waits until the server holds this device's
        // client id for the number and the user is cached.
        until(() -> cid.equals(StubServer.deviceId(mobile)) && UserCache.getUser() != null); // and the app has taken the reply
    }

    @Test
    public void p2PushedFriendRequestOpensTheNewFriendsScreen() {
        User me = logIn("推送甲"), asker = newUser("推送乙");
        FriendsTest.request(asker, me);
        ready();
        Notification n = push("applyFriend", asker.getId());
        assertEquals("好友申请", title(n));
        // The notification's intent opens the request list with the asker's pending request.
        NewFriendActivity page = Robolectric.buildActivity(NewFriendActivity.class, target(n)).setup().get();
        assertEquals("推送乙", text(row(page.findViewById(R.id.listView), 1, 0), R.id.tv_userName));
    }

    @Test
    public void p3ReceiverInTheManifestHandlesPayloadsWithoutAService() {
        logIn("推送丙");
        ready();
        // Registering a null service leaves payloads to the receiver declared in the manifest.
        PushManager.getInstance().registerPushIntentService(RuntimeEnvironment.getApplication(), null);
        Notification first = push("wonderfulactivity", "2");
        assertEquals("精彩活动", title(first));
        assertEquals(NewDetailActivity.class.getName(), target(first).getComponent().getClassName());
        push("wonderfulactivity", "3");
        // The second push did not change the first notification's intent, so each notification
        // keeps its own id extra.
        assertEquals("2", target(first).getStringExtra("id"));
        ActivityManager.getActivity().finishAll(); // in the background: no screen is held
        // With every activity finished, the receiver still posts the notification.
        assertEquals("精彩活动", title(push("wonderfulactivity", "4")));
    }

    @Test
    public void p4MessagesAreAcknowledged() {
        logIn("推送丁");
        ready();
        ShadowLog.clear();
        push("reply", "5");
        // Handling a payload marks the service as online.
        assertTrue(PushIntentService.online);
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PushIntentService.TAG)) log.append(item.msg).append('\n');
        // The service reports that its feedback call succeeded, with action id 90001 and result 0.
        assertTrue(log.toString().contains("call sendFeedbackMessage = success"));
        assertTrue(log.toString().contains("actionid = 90001\nresult = 0"));
    }

    @Test
    public void eachPayloadTypeOpensItsScreen() {
        logIn("推送戊");
        ready();
        // Thirteen payload types, each paired with the screen it should open.
        Object[][] types = {{"activitremind", GroupActivity.class}, {"applyFriend", NewFriendActivity.class},
                {"newconpanionapply", GroupActivity.class}, {"reply", GroupActivity.class}, {"newpartner", GroupActivity.class},
                {"visitorsagree", GroupActivity.class}, {"publisheragree", GroupActivity.class}, {"avatarAudit", UserInfoActivity.class},
                {"wonderfulactivity", NewDetailActivity.class}, {"invitation", GroupActivity.class},
                {"agreefriendapply", GoodFriendsActivity.class}, {"rejectfriendapply", GoodFriendsActivity.class},
                {"rejectapply", GroupActivity.class}};
        Notification[] shown = new Notification[types.length];
        // typeId is "4" followed by the index; for "reply" at index 3 it is "43". The
        // notifications are collected first, and each stays readable after the next push cancels
        // it.
        for (int k = 0; k < types.length; k++) shown[k] = push((String) types[k][0], "4" + k);
        for (int k = 0; k < types.length; k++) {
            Intent i = target(shown[k]);
            Class<?> screen = (Class<?>) types[k][1];
            assertEquals(screen.getName(), i.getComponent().getClassName());
            // The new-friends screen gets no id, the profile screen gets it as "userId", and every
            // other screen gets it as "id".
            assertEquals(screen == NewFriendActivity.class ? null : "4" + k, i.getStringExtra(screen == UserInfoActivity.class ? "userId" : "id"));
        }
        // An unknown type posts no notification.
        assertNull(push("unknown", "42"));
    }
}
