/*
 * Robolectric tests for booking a project on LaunchActivity and paying for it on PayActivity. The
 * static helpers are shared with OrdersTest. They chain in order: launch sets the application's
 * projectId and waits for the price, pickDate and pickTime fill the form, payScreen opens the
 * payment summary, and pay picks a method and returns the next started intent. Payment results
 * come from the static paidForTests flags on PayTask and WXAPIFactory, which an @After method
 * resets. Tests that move the server clock undo the move in a finally block so later tests see
 * normal dates.
 */
package com.pelvivel.chenming.hupeng.order;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.webkit.WebView;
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

import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Booking a project and paying for it (B1-B8). */
public class BookingTest extends ServerBacked {
    /**
     * Milliseconds in one day, used both to shift the dates built by day() and to move the server
     * clock.
     */
    static final long DAY = 86400000L;

    /**
     * The paid flags are static, so a flag set to paid in one test would carry into the next test
     * without this reset.
     */
    @After
    public void unpaid() {
        PayTask.paidForTests = false;
        WXAPIFactory.paidForTests = false;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String day(int days) {
        // days * DAY is computed as a long, because DAY is a long. The date comes from the device
        // clock in the default time zone, in the same yyyy-MM-dd form as the calendar items and
        // tv_date. For example, day(3) is the date three days after now.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * DAY));
    }

    static Intent next(android.app.Activity a, Class<?> type) {
        // getNextStartedActivity removes the intent from the queue, so each call checks the next
        // screen once. If nothing was started, the method fails on the null intent.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    static LaunchActivity launch(String projectId) {
        // LaunchActivity reads the project from the application singleton, so the id must be set
        // before the activity is built. A fee beginning with ￥ shows that the price has loaded.
        BaseApplication.getInstance().projectId = projectId;
        LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor(() -> text(a, R.id.tv_fee).startsWith("￥"));
        return a;
    }

    /** Opens the calendar (on the date's month), waits for the stock, taps the date, then OK. */
    static DialogCalendar pickDate(LaunchActivity a, String date) {
        a.findViewById(R.id.chooseDate).performClick();
        DialogCalendar cal = (DialogCalendar) ShadowDialog.getLatestDialog();
        GridView g = cal.findViewById(R.id.gridView);
        ListAdapter ad = g.getAdapter();
        // The last calendar item's first seven characters are its yyyy-MM month. If the wanted
        // date lies in another month, tv_next is tapped once, so only dates in the shown month or
        // the month after can be picked.
        if (!date.startsWith(((String) ad.getItem(ad.getCount() - 1)).substring(0, 7))) cal.findViewById(R.id.tv_next).performClick();
        // Waits until at least one cell shows a remaining-stock text, so the grid's cells show
        // stock before a date is tapped.
        waitFor(() -> {
            for (int i = 0; i < ad.getCount(); i++)
                if (((TextView) ad.getView(i, null, g).findViewById(R.id.tv_remained)).length() > 0) return true;
            return false;
        });
        // Clicks each item equal to the date. If none matches, nothing is selected, and the OK
        // below commits with no date, as the sold-out case in
        // onlyDatesWithStockAndATimeMustBeChosen expects.
        for (int i = 0; i < ad.getCount(); i++) if (date.equals(ad.getItem(i))) g.performItemClick(null, i, i);
        cal.btn_commit.performClick();
        return cal;
    }

    static void pickTime(LaunchActivity a) {
        a.findViewById(R.id.chooseTime).performClick();
        DialogTime t = (DialogTime) ShadowDialog.getLatestDialog();
        // Waits for the slot list to load, then picks the first slot, which the booking test
        // expects to be 09:00.
        waitFor(() -> t.listData.size() > 0);
        t.listView.performItemClick(null, 0, 0);
        // the time refreshes the prices behind the wait dialog
        waitFor(() -> text(a, R.id.tv_time).length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Books project 101 for the given day, first slot, default party, and opens the payment summary. */
    static PayActivity payScreen(int days) {
        LaunchActivity a = launch("101");
        pickDate(a, day(days));
        pickTime(a);
        a.findViewById(R.id.btn_toPay).performClick();
        // Robolectric does not start the next screen by itself, so PayActivity is built from the
        // intent that LaunchActivity queued.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, next(a, PayActivity.class)).setup().get();
        waitFor(() -> text(pay, R.id.tv_fee).length() > 0);
        return pay;
    }

    /** Chooses the method and pays; returns the screen started next (started intents are app-wide). */
    static Intent pay(PayActivity pay, int method) {
        while (shadowOf(pay).getNextStartedActivity() != null) ;
        // The loop above drains earlier queued intents, so the intent returned at the end is the
        // one that paying started.
        pay.findViewById(method).performClick();
        pay.findViewById(R.id.btn_toPay).performClick();
        // peek waits without removing the intent, and the get below then takes it from the queue.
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
        // MainActivity loads the project id in the background, so the buy button is only tapped
        // after the id is set.
        waitFor(() -> BaseApplication.getInstance().projectId != null);
        main.findViewById(R.id.buy).performClick();
        LaunchActivity l = Robolectric.buildActivity(LaunchActivity.class, next(main, LaunchActivity.class)).setup().get();
        assertEquals("立即预定", text(l, R.id.bar_title));
        // Moves the server clock 31 days ahead, after which the project is expected to report sold
        // out. The projectId is cleared first, so the wait below sees the newly built screen's
        // load rather than the old value.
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
        LaunchActivity a = launch("101");
        // The default party is four people, so ￥2720 works out to 680 per person.
        assertEquals("￥  2720", text(a, R.id.tv_fee));
        pickDate(a, day(3));
        assertEquals(day(3), text(a, R.id.tv_date));
        pickTime(a);
        assertEquals("09:00", text(a, R.id.tv_time));
        View picker = a.findViewById(R.id.pickerView);
        // Drags the number picker up by 40 dp converted to pixels. The price then changes from
        // 2720 to 3400, which is five people at 680.
        float h = 40 * picker.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 - h, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 - h, 0));
        // Runs the main looper for 500 ms so the picker settles and the fee is recalculated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("￥  3400", text(a, R.id.tv_fee));
        a.findViewById(R.id.btn_toPay).performClick();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, next(a, PayActivity.class)).setup().get();
        waitFor(() -> text(pay, R.id.tv_fee).length() > 0);
        // The four fields are joined into one string so that a single assertion shows every
        // mismatch at once.
        assertEquals("飞越西湖·滑翔伞体验 " + day(3) + " 5 ￥  3400", text(pay, R.id.tv_actName) + " " + text(pay, R.id.tv_date)
                + " " + text(pay, R.id.tv_num) + " " + text(pay, R.id.tv_fee));
        // With this flag set, PayTask reports the payment as paid.
        PayTask.paidForTests = true;
        Intent detail = pay(pay, R.id.alipay_layout);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("pay", detail.getStringExtra("pay"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // PayActivity leaves the new order's id in BaseApplication.orderId, which is used to read
        // the stored order back.
        JSONObject o = order(u, BaseApplication.getInstance().orderId).getJSONObject("data");
        assertEquals("haspaid 5 3400.00 09:00:00", o.getString("orderState") + " " + o.getString("number") + " " + o.getString("totalFee") + " " + o.getString("timeQuantum"));
    }

    @Test
    public void b5PolicyPages() throws Exception {
        logIn("cat");
        LaunchActivity a = launch("101");
        // The links are tapped in this order so that they map to WHAT values 0, 1 and 2. Only the
        // last page's intent is kept for the checks below.
        int[] links = {R.id.tv_policy3, R.id.tv_policy, R.id.tv_policy2};
        Intent page = null;
        for (int i = 0; i < 3; i++) {
            a.findViewById(links[i]).performClick();
            page = next(a, WebViewActivity.class);
            assertEquals(String.valueOf(i), page.getStringExtra("WHAT"));
        }
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("狐朋退订政策", text(w, R.id.bar_title));
        String url = shadowOf((WebView) w.findViewById(R.id.protocol_webview)).getLastLoadedUrl();
        // WHAT 2 is the unsubscribe policy, fetched for project 101.
        assertTrue(url, url.endsWith("type=unsubscribe&projectId=101"));
        assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains("活动开始后不再受理退款"));
    }

    @Test
    public void b8PayByWeChat() {
        User u = logIn("dan");
        PayActivity pay = payScreen(4);
        WXAPIFactory.paidForTests = true;
        Intent wx = pay(pay, R.id.wchat_layout);
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        // Building WXPayEntryActivity from the queued intent plays the WeChat callback. It toasts,
        // opens the order detail, and both it and PayActivity finish.
        WXPayEntryActivity e = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("pay", next(e, OrderDetailActivity.class).getStringExtra("pay"));
        assertTrue(pay.isFinishing() && e.isFinishing());
        assertEquals("haspaid", order(u, BaseApplication.getInstance().orderId).getJSONObject("data").getString("orderState"));
    }

    @Test
    public void onlyDatesWithStockAndATimeMustBeChosen() {
        User u = logIn("eve");
        // Books the 16:00 slot of project 202 on day(2) through the API, answering retCode 0. The
        // test then expects day(2) to offer no stock in the calendar.
        assertEquals("0", call("order/order.htm", "accessToken", u.getAccessToken(), "projectId", "202", "specificationsId", "2026",
                "inventoryId", "202-" + day(2).replace("-", "") + "-1600").getString("retCode"));
        LaunchActivity a = launch("202");
        // Choosing a time before a date only toasts.
        a.findViewById(R.id.chooseTime).performClick();
        assertEquals("请选择日历时间", ShadowToast.getTextOfLatestToast());
        // Picking day(2) leaves the dialog without a date and tv_date empty.
        assertNull(pickDate(a, day(2)).getDate());
        assertEquals("", text(a, R.id.tv_date));
        pickDate(a, day(3));
        assertEquals(day(3), text(a, R.id.tv_date));
        // A date without a time blocks payment and starts no screen.
        a.findViewById(R.id.btn_toPay).performClick();
        assertEquals("请选择活动开始时间", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** A slot filled meanwhile, or an order closed meanwhile: the failure is shown and the pay button works again. */
    @Test
    public void failedOrderOrPaymentLeavesThePayButtonWorking() {
        User u = logIn("gus"), other = newUser("hal");
        PayActivity pay = payScreen(6); // four people on the 09:00 slot, which holds twelve
        // Two further orders by the other user on the same 09:00 slot, which the test expects to
        // leave too few places for this screen's four people.
        for (int k = 0; k < 2; k++)
            call("order/order.htm", "accessToken", other.getAccessToken(), "projectId", "101", "specificationsId", "1015",
                    "inventoryId", "101-" + day(6).replace("-", "") + "-0900");
        pay.findViewById(R.id.alipay_layout).performClick();
        pay.findViewById(R.id.btn_toPay).performClick();
        waitFor(() -> "该场次余量不足，请选择其他时间".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, PayActivity's isClickable field is true again and its wait dialog is
        // hidden.
        assertTrue(pay.isClickable && !ShadowDialog.getLatestDialog().isShowing());
        // A second order with specification 1012, which holds two people, is created and then
        // cancelled through refund_close.htm.
        String id = call("order/order.htm", "accessToken", u.getAccessToken(), "projectId", "101", "specificationsId", "1012",
                "inventoryId", "101-" + day(7).replace("-", "") + "-0900").getString("data");
        call("order/refund_close.htm", "accessToken", u.getAccessToken(), "orderId", id, "orderState", "cancel");
        // A PayActivity built without an intent loads the order whose id is in
        // BaseApplication.orderId, here the cancelled one.
        BaseApplication.getInstance().orderId = id;
        PayActivity again = Robolectric.buildActivity(PayActivity.class).setup().get();
        waitFor(() -> text(again, R.id.tv_num).equals("2"));
        again.findViewById(R.id.alipay_layout).performClick();
        again.findViewById(R.id.btn_toPay).performClick();
        waitFor(() -> "订单已关闭".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.isClickable);
    }

    /** No method chosen; both stand-ins unpaid; the order is made once and paid on a later try. */
    @Test
    public void payMethodRequiredUnpaidAnswersAndOrderReused() {
        User u = logIn("fay");
        PayActivity pay = payScreen(5);
        pay.findViewById(R.id.btn_toPay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // Without a payment method the check fails before any order is created, so orderId stays
        // empty.
        assertEquals("", BaseApplication.getInstance().orderId);
        // With both paid flags false, Alipay still leads to the order detail, but the toast
        // reports failure.
        assertEquals(OrderDetailActivity.class.getName(), pay(pay, R.id.alipay_layout).getComponent().getClassName());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        String id = BaseApplication.getInstance().orderId;
        // The new PayActivity reuses the order already stored in orderId, whose party is four.
        PayActivity again = Robolectric.buildActivity(PayActivity.class).setup().get();
        waitFor(() -> text(again, R.id.tv_num).equals("4"));
        // The WeChat callback with its flag unset is expected to report cancellation and leave the
        // order unpaid.
        Robolectric.buildActivity(WXPayEntryActivity.class, pay(again, R.id.wchat_layout)).setup();
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertEquals("unpaid", order(u, id).getJSONObject("data").getString("orderState"));
        PayTask.paidForTests = true;
        PayActivity third = Robolectric.buildActivity(PayActivity.class).setup().get();
        pay(third, R.id.alipay_layout);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        JSONObject list = call("order/list.htm", "accessToken", u.getAccessToken()).getJSONObject("data");
        // Exactly one order exists after three payment attempts, which shows that the same order
        // was reused each time.
        assertEquals(1, list.getJSONArray("apiOrderForm").size());
        assertEquals("haspaid", order(u, id).getJSONObject("data").getString("orderState"));
    }
}
