/*
 * Checks the framework library behaviour the app depends on, against the server set up by
 * ServerBacked: Result's success and error codes and error toast, JSONUtil's conversions, the
 * cache classes, FindViewById field binding, and the date formatters. reply() turns a callback
 * request into a returned Result by capturing onSuccess and then blocking in waitFor until it
 * arrives. The other tests call the library directly.
 */
package com.pelvivel.chenming.hupeng.other;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.eldetec.android.geek.cache.BooleanCache;
import com.eldetec.android.geek.cache.StringCache;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.JSONUtil;
import com.eldetec.android.geek.utils.TimeUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.pelvivel.chenming.hupeng.ServerBacked;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.control.order.InvoiceActivity;
import com.pelvivel.chenming.hupeng.control.user.LoginActivity;
import com.pelvivel.chenming.hupeng.dialog.CancelDialog;
import com.pelvivel.chenming.hupeng.entity.Update;
import com.pelvivel.chenming.hupeng.entity.User;
import com.pelvivel.chenming.hupeng.utils.DateTimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import static org.junit.Assert.*;

/** The framework's own rules that the jobs rest on (issue 2). */
public class FrameworkTest extends ServerBacked {

    /** The raw reply, before NewResultCallBack acts on its code. */
    private static Result reply(Consumer<NewResultCallBack> request) {
        // A one-element array gives the anonymous callback somewhere to write, because a captured
        // local must stay effectively final.
        Result[] r = new Result[1];
        request.accept(new NewResultCallBack() {
            @Override
            public void onSuccess(int what, Result result) {
                // The raw Result is stored before any success or failure branching, so tests can
                // inspect failed replies too.
                r[0] = result;
            }

            // Left empty because the test reads the stored Result itself.
            @Override
            public void onResultSuccess(int what, Result result) {
            }
        });
        // The reply arrives through the callback, so this blocks until onSuccess has filled the
        // slot.
        waitFor(() -> r[0] != null);
        return r[0];
    }

    @Test
    public void resultTellsSuccessFromTheServersErrorCodes() {
        // A five-digit mobile number is refused by the server with retCode 10001.
        Result bad = reply(cb -> UserBo.getCode("12345", "register", cb));
        assertFalse(bad.isSuccess());
        assertEquals("10001", bad.getRetCode());
        // printErrorMsg shows the server's message as a toast, which the next line reads back.
        bad.printErrorMsg();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A failed reply carries no object, so getObj yields null instead of a partly filled
        // Update.
        assertNull(bad.getObj(Update.class));
        // UserBo::update matches Consumer<NewResultCallBack> because update takes only the
        // callback.
        Result ok = reply(UserBo::update);
        assertTrue(ok.isSuccess());
        assertEquals("1.0.1", ok.getObj(Update.class).getVersion());
        User user = newUser("过期");
        user.setAccessToken("expired");
        // The user with the token "expired" is placed in the cache for the setting request that
        // follows; the server answers with retCode 10002.
        UserCache.putUser(user);
        Result expired = reply(UserBo::setting);
        assertFalse(expired.isSuccess());
        assertEquals("10002", expired.getRetCode());
    }

    @Test
    public void jsonMapsBeanPropertiesAnyValueToStringsAndMaps() {
        // The outer data object holds a nested object, a number and a string, so each kind of
        // value is converted in the next lines.
        Result r = JSONUtil.getObj("{\"retCode\":0,\"data\":{\"data\":{\"id\":7},\"n\":2,\"s\":\"t\"}}", Result.class);
        assertTrue(r.isSuccess());
        // getMapStr renders each value as a string: the number becomes "2" and the nested object
        // becomes JSON text, which is parsed back to read its id of 7.
        Map<String, String> map = JSONUtil.getMapStr(r.getData());
        assertEquals("t", map.get("s"));
        assertEquals("2", map.get("n"));
        assertEquals(7, JSONObject.parseObject(map.get("data")).getIntValue("id"));
        assertNull(map.get("missing"));
        List<User> users = JSONUtil.getListObj("[{\"nickName\":\"甲\",\"id\":12}]", User.class);
        assertEquals("甲", users.get(0).getNickName());
        // The numeric JSON id 12 fills the String id property as "12".
        assertEquals("12", users.get(0).getId());
        assertTrue(JSONUtil.toString(users.get(0)).contains("\"nickName\":\"甲\""));
        // Null JSON input gives null rather than an exception.
        assertNull(JSONUtil.getObj(null, User.class));
    }

    @Test
    public void cachesKeepValuesUntilRemoved() {
        // With nothing stored, the default value true is returned.
        assertTrue(BooleanCache.is("First", true));
        BooleanCache.put("First", false);
        assertFalse(BooleanCache.get("First", true));
        // An unset string reads as "", and removing it reports false because nothing was there.
        assertEquals("", StringCache.get("CLIENTID"));
        assertFalse(StringCache.remove("CLIENTID"));
        StringCache.put("CLIENTID", "c1");
        assertFalse(StringCache.isEmpty("CLIENTID"));
        assertTrue(StringCache.remove("CLIENTID"));
        assertTrue(StringCache.isEmpty("CLIENTID"));
        // No user is cached at the start, which the later null check after clean relies on.
        assertNull(UserCache.getUser());
        User user = new User();
        user.setAccessToken("t1");
        user.setNickName("缓存");
        UserCache.putUser(user);
        assertEquals("t1", UserCache.getUser().getAccessToken());
        assertEquals("缓存", UserCache.getUser().getNickName());
        // clean reports true and leaves getUser returning null.
        assertTrue(UserCache.clean());
        assertNull(UserCache.getUser());
    }

    /**
     * Walks the target's class and each superclass up to Object, so annotated fields declared in a
     * base class are checked as well.
     */
    private static void assertBound(Object target, View root) throws Exception {
        int n = 0;
        for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                FindViewById a = f.getAnnotation(FindViewById.class);
                if (a != null) {
                    f.setAccessible(true);
                    assertNotNull(f.getName(), f.get(target));
                    // The bound field must be the same instance that findViewById returns for the
                    // annotation's id under the given root view.
                    assertSame(f.getName(), root.findViewById(a.id()), f.get(target));
                    n++;
                }
            }
        }
        // At least one annotated field must be found, so a class with no bindings cannot pass
        // without checking anything.
        assertTrue(n > 0);
    }

    @Test
    public void findViewByIdBindsTheScreensViews() throws Exception {
        // setup() takes the activity through create, start and resume, so its fields have been
        // bound before they are checked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertBound(login, login.getWindow().getDecorView());
        CancelDialog dialog = new CancelDialog(login);
        assertBound(dialog, dialog.getWindow().getDecorView());
        // InvoiceActivity is started with a "fee" extra, and its first fragment is checked against
        // that fragment's own view.
        InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, new Intent().putExtra("fee", "100")).setup().get();
        Fragment fragment = invoice.getSupportFragmentManager().getFragments().get(0);
        assertBound(fragment, fragment.getView());
    }

    @Test
    public void dayFormatReadsBackAsTheDateNumber() {
        String today = TimeUtil.getDateToStringNumeric(System.currentTimeMillis());
        // Today's numeric date equals year, month and day joined as strings, for example
        // "2024"+"03"+"15" gives 20240315, so month and day must be zero-padded.
        assertEquals(Long.valueOf(DateTimeUtil.getYear() + DateTimeUtil.getMonth() + DateTimeUtil.getDay()), Long.valueOf(today));
        assertEquals(DateTimeUtil.getYear(), today.substring(0, 4));
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 15, 10, 5);
        long t = day.getTimeInMillis();
        // Going back a day from 15 March gives 20240314, one less than 20240315.
        assertEquals(1, Long.valueOf(TimeUtil.getDateToStringNumeric(t)) - Long.valueOf(TimeUtil.getDateToStringNumeric(t - 86400000L)));
        assertEquals("10:05", TimeUtil.getDateToStringHour(t));
        assertTrue(TimeUtil.getDateToStringYearMonthDay(t).contains("2024"));
        // The year-month-day form shows the year, while the month-day-time form leaves it out.
        assertFalse(TimeUtil.getDateToStringMonthDayTime(t).contains("2024"));
    }
}
