/*
 * Drives the settings screens as a logged-in user against the backend, checking screens, the app's
 * caches and what the backend then stores. settings() signs a user up, logs in directly on the
 * backend, caches the user and its switches, and opens SettingActivity. It also stores the token
 * in a field that switches() uses to read the switches back, so switches() works only after
 * settings() or an equal login in the same test. The backend lives for the whole class, so each
 * test signs up its own mobile.
 */
package com.pelvivel.chenming.hupeng.account;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.eldetec.android.geek.cache.StringCache;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.control.MainActivity;
import com.pelvivel.chenming.hupeng.control.settting.AboutActivity;
import com.pelvivel.chenming.hupeng.control.settting.EditPasswordActivity;
import com.pelvivel.chenming.hupeng.control.settting.NotificationSettingActivity;
import com.pelvivel.chenming.hupeng.control.settting.RecommendSettingActivity;
import com.pelvivel.chenming.hupeng.control.settting.SettingActivity;
import com.pelvivel.chenming.hupeng.control.user.FeedBackActivity;
import com.pelvivel.chenming.hupeng.control.user.LoginActivity;
import com.pelvivel.chenming.hupeng.entity.Notification;
import com.pelvivel.chenming.hupeng.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Settings jobs S1-S5 and log out (A9) from the settings screen, and the rules they rest on. */
public class SettingsTest extends AccountScreens {

    /**
     * Set per test by settings() or the test's own login; read by switches().
     */
    private String token;

    /** Logs the app in as a new user, caches its switches as the main screen does, and opens the settings. */
    private SettingActivity settings(String mobile) {
        account(mobile, true);
        JSONObject user = call("account/login.htm", "mobileNo", mobile, "password", "password1").getJSONObject("data");
        token = user.getString("accessToken");
        UserCache.putUser(user.toJavaObject(User.class));
        // The switches are read from the backend and cached before the settings screen opens, so
        // its child screens find them.
        UserCache.putNotification(switches().toJavaObject(Notification.class));
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Returns the switch values the backend now stores for the token, each "y" or "n".
     */
    private JSONObject switches() {
        return call("user_equipment/details.htm", "accessToken", token).getJSONObject("data");
    }

    @Test
    public void s1ChangeThePassword() {
        SettingActivity set = settings("13900000001");
        click(set, R.id.tv_editPwd);
        EditPasswordActivity edit = open(set, EditPasswordActivity.class);
        type(edit, R.id.et_oldPassword, "password1");
        type(edit, R.id.et_newPassword, "newpass123");
        click(edit, R.id.bar_right);
        LoginActivity login = open(edit, LoginActivity.class);
        toast("密码修改成功，请重新登录");
        assertNull(UserCache.getUser());
        // A password change logs out: the user is cleared and both screens finish. The new
        // password then reaches the main screen.
        assertTrue(edit.isFinishing() && set.isFinishing());
        type(login, R.id.et_phoneNum, "13900000001");
        type(login, R.id.et_password, "newpass123");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void s2NotificationSwitches() {
        SettingActivity set = settings("13900000002");
        click(set, R.id.tv_notify);
        NotificationSettingActivity n = open(set, NotificationSettingActivity.class);
        click(n, R.id.chat_push);
        // The chat switch must turn off in three places: the cached notification, the backend and
        // the string cache key "RONGYUN_PUSH".
        waitFor(() -> "n".equals(UserCache.getNotification().getIsChat()));
        assertEquals("n", switches().getString("isChat"));
        assertEquals("n", StringCache.get("RONGYUN_PUSH"));
        click(n, R.id.all_push);
        // Turning the main switch off shows the view_ewhite veil and disables the friend and
        // official switches.
        waitFor(() -> n.findViewById(R.id.view_ewhite).getVisibility() == View.VISIBLE);
        assertFalse(n.findViewById(R.id.friend_push).isEnabled() || n.findViewById(R.id.official_push).isEnabled());
        assertEquals("n", switches().getString("mainSwitch"));
        // The backend keeps isFriends at "y", so the main switch does not overwrite the other
        // switches.
        assertEquals("y", switches().getString("isFriends"));
        NotificationSettingActivity again = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        // A fresh screen is built from the cache. tap() needs real positions, so it waits until
        // layout has given the switch a height.
        waitFor(() -> again.findViewById(R.id.friend_push).getHeight() > 0);
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(again.getWindow().getDecorView(), again.findViewById(R.id.friend_push)); // under the veil
        // The tap enters at the window root over the veiled switch, and the count of shown dialogs
        // stays the same, so it opened none.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void s3RecommendationSwitch() {
        SettingActivity set = settings("13900000003");
        click(set, R.id.tv_recommend);
        RecommendSettingActivity rec = open(set, RecommendSettingActivity.class);
        click(rec, R.id.group_push);
        waitFor(() -> "n".equals(UserCache.getNotification().getIsRecommended()));
        assertEquals("n", switches().getString("isRecommended"));
    }

    /** S2 and S3 before the main screen has cached the switches. */
    @Test
    public void switchesFlippedWithNoneCached() {
        // Same login as settings() but without caching the switches, so both screens start with
        // none cached.
        account("13900000011", true);
        JSONObject user = call("account/login.htm", "mobileNo", "13900000011", "password", "password1").getJSONObject("data");
        token = user.getString("accessToken");
        UserCache.putUser(user.toJavaObject(User.class));
        NotificationSettingActivity n = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        click(n, R.id.all_push);
        // The first press hides the veil and the second shows it again, leaving mainSwitch at "n"
        // on the backend.
        waitFor(() -> n.findViewById(R.id.view_ewhite).getVisibility() == View.GONE);
        click(n, R.id.all_push);
        waitFor(() -> n.findViewById(R.id.view_ewhite).getVisibility() == View.VISIBLE);
        assertEquals("n", switches().getString("mainSwitch"));
        RecommendSettingActivity rec = Robolectric.buildActivity(RecommendSettingActivity.class).setup().get();
        for (int i = 0; i < 2; i++) {
            click(rec, R.id.group_push);
            // Each press waits for the latest dialog to close before the next one. Two presses
            // leave isRecommended at "n".
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals("n", switches().getString("isRecommended"));
    }

    @Test
    public void s4SendFeedback() {
        SettingActivity set = settings("13900000004");
        click(set, R.id.tv_feedback);
        FeedBackActivity fb = open(set, FeedBackActivity.class);
        type(fb, R.id.et_feedback, "很好用");
        // The length counter follows the typed text; it reads 147 with these three characters.
        assertEquals("147", ((TextView) fb.findViewById(R.id.tv_length)).getText().toString());
        type(fb, R.id.et_mobile, "13900000004");
        click(fb, R.id.bar_right);
        toast("反馈成功");
        assertTrue(fb.isFinishing());
        // The backend returns the feedback it recorded. Index 0 is this test's entry, as no other
        // test in this class gets feedback sent.
        JSONObject sent = call("stub/feedback.htm").getJSONArray("data").getJSONObject(0);
        assertEquals("很好用", sent.getString("content"));
        assertEquals("13900000004", sent.getString("mobileNo"));
    }

    @Test
    public void s5About() {
        SettingActivity set = settings("13900000005");
        click(set, R.id.tv_about);
        AboutActivity about = open(set, AboutActivity.class);
        // Name and version are read from the About screen's labels.
        assertEquals("狐朋游玩", ((TextView) about.findViewById(R.id.tv_appName)).getText().toString());
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void a9LogOut() {
        SettingActivity set = settings("13900000009");
        click(set, R.id.layout_exit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The exit row opens a confirm dialog. Confirming clears the user, starts login, finishes
        // settings and closes the dialog.
        confirm.findViewById(R.id.confirm).performClick();
        assertEquals(LoginActivity.class.getName(), next(set).getComponent().getClassName());
        assertNull(UserCache.getUser());
        assertTrue(set.isFinishing() && !confirm.isShowing());
    }

    @Test
    public void passwordAndFeedbackRules() {
        SettingActivity set = settings("13900000010");
        click(set, R.id.tv_feedback);
        FeedBackActivity fb = open(set, FeedBackActivity.class);
        click(fb, R.id.bar_right);
        // No dialog has been shown yet in this test, so null means the wait dialog never opened
        // for empty feedback.
        assertNull(ShadowDialog.getLatestDialog()); // no wait dialog: nothing sent
        assertFalse(fb.isFinishing());
        // The settings screen is still open beneath the feedback screen, so its password row
        // works.
        click(set, R.id.tv_editPwd);
        EditPasswordActivity edit = open(set, EditPasswordActivity.class);
        // The rows are a 7-character new password, a 17-character one and a wrong old password.
        // Each must leave the stored password alone.
        String[][] cases = {{"password1", "short12", "密码格式为8-16位"}, {"password1", "newpassword123456", "密码格式为8-16位"},
                {"wrongpass1", "newpass123", "原密码错误"}};
        for (String[] c : cases) {
            type(edit, R.id.et_oldPassword, c[0]);
            type(edit, R.id.et_newPassword, c[1]);
            click(edit, R.id.bar_right);
            toast(c[2]);
            ShadowToast.reset();
        }
        assertNotNull(UserCache.getUser());
        assertFalse(edit.isFinishing());
        // After all the failures the user stays cached, the screen stays open and the original
        // password still logs in.
        assertEquals("0", login("13900000010", "password1"));
    }
}
