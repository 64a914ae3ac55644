package com.pelvivel.chenming.hupeng.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.eldetec.android.geek.manager.ActivityManager;
import com.pelvivel.chenming.hupeng.ServerBacked;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account and settings tests: sign-ups on the backend, following screens, typing and tapping. */
public abstract class AccountScreens extends ServerBacked {

    @Before
    public void forgetOldScreens() {
        // The activity registry is static: drop the screens of earlier tests so toasts land on this test's ones.
        for (Activity a; (a = ActivityManager.getActivity().get()) != null; ) ActivityManager.getActivity().remove(a);
    }

    /** Signs a mobile up on the backend with password "password1" (and a profile if asked); returns the token. */
    static String account(String mobile, boolean profile) {
        call("account/send_sms.htm", "mobileNo", mobile, "type", "register");
        String token = call("account/register.htm", "mobileNo", mobile, "checkCode", StubServer.lastCode(mobile),
                "password", "password1", "step", "2").getString("data");
        if (profile) call("user/register_update.htm", "accessToken", token, "avatarUrl", "hupeng/a.jpg", "nickName", "Amy", "sex", "male");
        return token;
    }

    static String login(String mobile, String password) {
        return call("account/login.htm", "mobileNo", mobile, "password", password).getString("retCode");
    }

    /** The next screen the app starts (waiting for the reply that starts it). */
    static Intent next(Activity from) {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
        return i[0];
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent i = next(from);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    static void toast(String text) { waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())); }
}
