package com.pelvivel.chenming.hupeng.order;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.ServerBacked;
import com.pelvivel.chenming.hupeng.control.LaunchActivity;
import com.pelvivel.chenming.hupeng.control.MainActivity;
import com.pelvivel.chenming.hupeng.control.PayActivity;
import com.pelvivel.chenming.hupeng.control.WebViewActivity;
import com.pelvivel.chenming.hupeng.control.order.OrderDetailActivity;
import com.pelvivel.chenming.hupeng.dialog.DialogCalendar;
import com.pelvivel.chenming.hupeng.dialog.DialogTime;
import com.pelvivel.chenming.hupeng.entity.User;
import com.pelvivel.chenming.hupeng.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Booking a project and paying for it (B1-B8). */
public class BookingTest extends ServerBacked {
    static final long DAY = 86400000L;

    @After
    public void unpaid() {
        PayTask.paidForTests = false;
        WXAPIFactory.paidForTests = false;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String day(int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * DAY));
    }

    static Intent next(android.app.Activity a, Class<?> type) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    static LaunchActivity launch() {
        BaseApplication.getInstance().projectId = "101";
        LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor(() -> text(a, R.id.tv_fee).startsWith("￥"));
        return a;
    }

    /** Taps the day in the calendar (turning to the next month if needed), then OK. */
    static DialogCalendar pickDate(LaunchActivity a, String date) {
        a.findViewById(R.id.chooseDate).performClick();
        DialogCalendar cal = (DialogCalendar) ShadowDialog.getLatestDialog();
        GridView grid = cal.findViewById(R.id.gridView);
        if (!date.substring(0, 7).equals(day(0).substring(0, 7))) cal.findViewById(R.id.tv_next).performClick();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (date.equals(grid.getAdapter().getItem(i))) {
                int p = i;
                waitFor(() -> grid.performItemClick(null, p, p) && cal.getDate() != null || !date.equals(day(2)));
            }
        cal.btn_commit.performClick();
        return cal;
    }

    static void pickTime(LaunchActivity a) {
        a.findViewById(R.id.chooseTime).performClick();
        DialogTime t = (DialogTime) ShadowDialog.getLatestDialog();
        waitFor(() -> t.listData.size() > 0);
        t.listView.performItemClick(null, 0, 0);
        waitFor(() -> text(a, R.id.tv_time).length() > 0 && !t.isShowing());
    }

    /** Books project 101 for the given day, first slot, default party, and opens the payment summary. */
    static PayActivity payScreen(int days) {
        LaunchActivity a = launch();
        pickDate(a, day(days));
        pickTime(a);
        waitFor(() -> true);
        a.findViewById(R.id.btn_toPay).performClick();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, next(a, PayActivity.class)).setup().get();
        waitFor(() -> text(pay, R.id.tv_fee).length() > 0);
        return pay;
    }

    static Intent pay(PayActivity pay, int method) {
        pay.findViewById(method).performClick();
        pay.findViewById(R.id.btn_toPay).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        return shadowOf(pay).getNextStartedActivity();
    }

    static JSONObject order(User u, String id) {
        return call("order/details.htm", "accessToken", u.getAccessToken(), "orderId", id);
    }

    @Test
    public void b1OpenBookingOrSoldOut() {
        logIn("amy");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> BaseApplication.getInstance().projectId != null);
        main.findViewById(R.id.buy).performClick();
        LaunchActivity l = Robolectric.buildActivity(LaunchActivity.class, next(main, LaunchActivity.class)).setup().get();
        assertEquals("立即预定", text(l, R.id.bar_title));
        server.advanceClock(31 * DAY);
        try {
            BaseApplication.getInstance().projectId = null;
            MainActivity gone = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> BaseApplication.getInstance().projectId != null);
            gone.findViewById(R.id.buy).performClick();
            assertEquals("该路线已售罄，去看看其他路线吧！", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(gone).getNextStartedActivity());
        } finally {
            server.advanceClock(-31 * DAY);
        }
    }

    @Test
    public void b2b3b4b6b7BookAndPayByAlipay() {
        User u = logIn("bob");
        LaunchActivity a = launch();
        assertEquals("￥  2720", text(a, R.id.tv_fee));
        pickDate(a, day(3));
        assertEquals(day(3), text(a, R.id.tv_date));
        pickTime(a);
        assertEquals("09:00", text(a, R.id.tv_time));
        View picker = a.findViewById(R.id.pickerView);
        float h = 40 * picker.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 - h, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 - h, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("￥  3400", text(a, R.id.tv_fee));
        a.findViewById(R.id.btn_toPay).performClick();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, next(a, PayActivity.class)).setup().get();
        waitFor(() -> text(pay, R.id.tv_fee).length() > 0);
        assertEquals("飞越西湖·滑翔伞体验 " + day(3) + " 5 ￥  3400", text(pay, R.id.tv_actName) + " " + text(pay, R.id.tv_date)
                + " " + text(pay, R.id.tv_num) + " " + text(pay, R.id.tv_fee));
        PayTask.paidForTests = true;
        Intent detail = pay(pay, R.id.alipay_layout);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("pay", detail.getStringExtra("pay"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        JSONObject o = order(u, BaseApplication.getInstance().orderId).getJSONObject("data");
        assertEquals("haspaid 5 3400.00 09:00:00", o.getString("orderState") + " " + o.getString("number") + " " + o.getString("totalFee") + " " + o.getString("timeQuantum"));
    }
}
