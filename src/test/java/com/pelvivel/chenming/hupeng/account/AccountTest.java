/*
 * Drives sign-up, password reset, login and token expiry through the real screens against the
 * backend, checking both what the screens show or start and what the backend then accepts. Screens
 * are built with Robolectric, typed into and clicked, and each next screen is built from the
 * intent the previous one started, so flows chain LoginActivity, RegisterActivity,
 * Register2Activity and Register3Activity. The backend starts once per class, so a mobile
 * registered in one test stays registered; each test therefore uses its own numbers. Codes are
 * read from the server's record of the last code sent to a mobile, and the server clock is moved
 * on to make a code stale.
 */
package com.pelvivel.chenming.hupeng.account;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.control.MainActivity;
import com.pelvivel.chenming.hupeng.control.WebViewActivity;
import com.pelvivel.chenming.hupeng.control.user.FeedBackActivity;
import com.pelvivel.chenming.hupeng.control.user.FinishUserInfoActivity;
import com.pelvivel.chenming.hupeng.control.user.LoginActivity;
import com.pelvivel.chenming.hupeng.control.user.Register2Activity;
import com.pelvivel.chenming.hupeng.control.user.Register3Activity;
import com.pelvivel.chenming.hupeng.control.user.RegisterActivity;
import com.pelvivel.chenming.hupeng.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs A3-A6, A8 through their screens, and the rules they rest on. */
public class AccountTest extends AccountScreens {

    /**
     * Builds the code step directly from the "type" and "mobile" extras, skipping the mobile-entry
     * step.
     */
    static Register2Activity codeScreen(String mobile, String type) {
        return Robolectric.buildActivity(Register2Activity.class, new Intent().putExtra("type", type).putExtra("mobile", mobile)).setup().get();
    }

    /** Steps 1-3 of sign-up or reset from the given RegisterActivity; returns the last screen once it has sent. */
    static Register3Activity threeSteps(RegisterActivity r1, String mobile, String password) {
        type(r1, R.id.et_mobile, mobile);
        click(r1, R.id.btn_next);
        Register2Activity r2 = open(r1, Register2Activity.class);
        // The next button stays unclickable until a code has been typed.
        assertFalse(r2.findViewById(R.id.btn_next).isClickable());
        click(r2, R.id.tv_getCode);
        TextView getCode = r2.findViewById(R.id.tv_getCode);
        // Waits until the label has become a seconds countdown, such as "59s", before reading the
        // code the server recorded for this mobile.
        waitFor(() -> getCode.getText().toString().matches("\\d+s"));
        type(r2, R.id.et_code, StubServer.lastCode(mobile));
        assertTrue(r2.findViewById(R.id.btn_next).isClickable());
        click(r2, R.id.btn_next);
        Register3Activity r3 = open(r2, Register3Activity.class);
        type(r3, R.id.et_password, password);
        click(r3, R.id.btn_next);
        // Returns right after the last click; callers wait for its outcome with next or toast.
        return r3;
    }

    @Test
    public void a3ReadTheAgreement() throws Exception {
        RegisterActivity r1 = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("type", "register")).setup().get();
        click(r1, R.id.tv_rule);
        WebViewActivity web = open(r1, WebViewActivity.class);
        // The agreement screen's WebView must have loaded this URL. The page is then fetched
        // through the proxy the base class set and must contain the expected heading.
        String url = shadowOf((WebView) web.findViewById(R.id.protocol_webview)).getLastLoadedUrl();
        assertEquals("https://api.travelapp.example/share/registration_agreement.htm", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户注册协议"));
        }
    }

    @Test
    public void a4RegisterInThreeSteps() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The bar's right button on the login screen opens sign-up.
        click(login, R.id.bar_right);
        Register3Activity r3 = threeSteps(open(login, RegisterActivity.class), "13800000004", "secret123");
        // A finished sign-up goes on to completing the profile, not to the main screen.
        assertEquals(FinishUserInfoActivity.class.getName(), next(r3).getComponent().getClassName());
        toast("注册成功，请完善个人信息");
        // The token the app cached must be accepted by the backend (retCode "0"), and the new
        // password must log in.
        String token = UserCache.getUser().getAccessToken();
        assertEquals("0", call("user_equipment/details.htm", "accessToken", token).getString("retCode"));
        assertEquals("0", login("13800000004", "secret123"));
    }

    @Test
    public void a5ResetThePassword() {
        // The number is registered first, because a reset code is only sent to a known mobile.
        account("13800000005", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forgotPwd);
        RegisterActivity r1 = open(login, RegisterActivity.class);
        // The same RegisterActivity serves reset; its title shows which mode it is in.
        assertEquals("重置密码", ((TextView) r1.findViewById(R.id.bar_title)).getText().toString());
        Register3Activity r3 = threeSteps(r1, "13800000005", "changed99");
        toast("密码修改成功");
        // Reset finishes the last screen instead of starting one. Afterwards the new password logs
        // in and the old one fails.
        assertTrue(r3.isFinishing());
        assertEquals("0", login("13800000005", "changed99"));
        assertNotEquals("0", login("13800000005", "password1"));
    }

    @Test
    public void a6LogIn() {
        // One mobile has a full profile and one does not, so login takes the two routes.
        account("13800000006", true);
        account("13800000016", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phoneNum, "13800000006");
        type(login, R.id.et_password, "password1");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        User user = UserCache.getUser();
        // A completed profile reports "normal" and carries the nickname given by account().
        assertEquals("normal", user.getRegisterState());
        assertEquals("Amy", user.getNickName());
        assertTrue(login.isFinishing());
        // An incomplete profile goes on to completing it.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phoneNum, "13800000016");
        type(login, R.id.et_password, "password1");
        click(login, R.id.btn_login);
        assertEquals(FinishUserInfoActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void a8ExpiredTokenForcesLogIn() {
        User user = new User();
        user.setAccessToken(account("13800000008", true));
        UserCache.putUser(user);
        // The cached user holds nothing but the token.
        login("13800000008", "password1"); // logging in elsewhere retires the cached token
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        type(feedback, R.id.et_feedback, "hello");
        // Sending feedback makes a call the backend refuses for the retired token. The app answers
        // by clearing the user, showing the toast, starting login and finishing the screen.
        click(feedback, R.id.bar_right);
        assertEquals(LoginActivity.class.getName(), next(feedback).getComponent().getClassName());
        toast("请重新登录");
        assertNull(UserCache.getUser());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void a8ExpiredTokenWithNoScreenOpensLogInAsANewTask() {
        User user = new User();
        user.setAccessToken("expired");
        UserCache.putUser(user);
        // No screen is open here; the callback does nothing, so only the app's own handling of the
        // refused token acts.
        UserBo.setting(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
            }
        });
        Intent[] login = new Intent[1];
        // With no activity, the login start is recorded on the application, so it is read from
        // there.
        waitFor(() -> (login[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), login[0].getComponent().getClassName());
        // A start from the application context needs FLAG_ACTIVITY_NEW_TASK; the masked value is
        // non-zero only if that bit is set.
        assertNotEquals(0, login[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void codesAreCheckedPerMobile() {
        RegisterActivity r1 = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("type", "register")).setup().get();
        // Seven digits are refused on the screen itself: a toast and no next screen.
        type(r1, R.id.et_mobile, "1380000");
        click(r1, R.id.btn_next);
        assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(r1).getNextStartedActivity());
        // wrong code, then the right one once stale
        Register2Activity r2 = codeScreen("13800000010", "register");
        click(r2, R.id.tv_getCode);
        waitFor(() -> StubServer.lastCode("13800000010") != null);
        String code = StubServer.lastCode("13800000010");
        // Picks a code that can never equal the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(r2, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(r2, R.id.btn_next);
        toast("验证码错误");
        // Running 60 seconds of main looper time ends the countdown, so the label returns to the
        // retry text.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新获取验证码", ((TextView) r2.findViewById(R.id.tv_getCode)).getText().toString());
        // Moves the server clock on 11 minutes (660000 ms), so the correct code is now refused as
        // expired and nothing is started.
        server.advanceClock(11 * 60_000);
        type(r2, R.id.et_code, code);
        click(r2, R.id.btn_next);
        toast("验证码已过期，请重新获取");
        assertNull(shadowOf(r2).getNextStartedActivity());
        // a mobile already registered gets no sign-up code; an unknown one gets no reset code
        account("13800000011", false);
        click(codeScreen("13800000011", "register"), R.id.tv_getCode);
        toast("该手机号已注册，请直接登录");
        click(codeScreen("13800000012", "reset"), R.id.tv_getCode);
        toast("该手机号尚未注册");
    }

    @Test
    public void passwordsAndMobilesAreChecked() {
        account("13800000020", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row holds a mobile, a password and the toast expected. The cases are a 10-digit
        // mobile, a 7-character password, a 17-character password, a wrong password and an
        // unregistered mobile.
        String[][] cases = {{"1380000002", "password1", "请输入您的手机号"}, {"13800000020", "pass123", "密码格式为8-16位"},
                {"13800000020", "password17chars!!", "密码格式为8-16位"}, {"13800000020", "password2", "手机号或密码错误"},
                {"13800000021", "password1", "该手机号尚未注册"}};
        for (String[] c : cases) {
            type(login, R.id.et_phoneNum, c[0]);
            type(login, R.id.et_password, c[1]);
            click(login, R.id.btn_login);
            toast(c[2]);
            // Rows two and three expect the same text, so the toast is cleared or the next wait
            // would pass on the old one.
            ShadowToast.reset();
        }
        // No failed attempt may leave a user cached.
        assertNull(UserCache.getUser());
        Register3Activity r3 = Robolectric.buildActivity(Register3Activity.class, new Intent().putExtra("type", "register")
                .putExtra("mobile", "13800000022").putExtra("code", "123456")).setup().get();
        // A five-character password is refused on the screen before anything is sent, so the
        // screen stays open.
        type(r3, R.id.et_password, "short");
        click(r3, R.id.btn_next);
        assertEquals("密码的格式为8-16位", ShadowToast.getTextOfLatestToast());
        assertFalse(r3.isFinishing());
    }

    @Test
    public void tokenNamesTheCaller() {
        // The registration token; the login below issues a new one and retires it.
        String old = account("13800000030", true);
        com.alibaba.fastjson.JSONObject u = call("account/login.htm", "mobileNo", "13800000030", "password", "password1").getJSONObject("data");
        User me = new User();
        me.setAccessToken(u.getString("accessToken"));
        UserCache.putUser(me);
        // the IM lookup (GET through NoHttp) answers the user; a retired or missing token answers 10002
        assertEquals("Amy", UserBo.getUserById(u.getString("id")).getNickName());
        assertEquals("10002", call("account/new_rongyun.htm", "accessToken", old).getString("retCode"));
        // This call sends no token at all and is refused the same way as a retired one.
        assertEquals("10002", call("user/get_user_data.htm", "userId", u.getString("id")).getString("retCode"));
    }
}
