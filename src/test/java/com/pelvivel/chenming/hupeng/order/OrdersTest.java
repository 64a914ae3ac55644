/*
 * Robolectric tests for the order list tabs, the order detail and its menu, invoices, reviews with
 * photos and starting a group, together with the server's rules for each order state. Orders are
 * created straight through the API by order and paid by paid. Each screen is then built over the
 * orderId kept in BaseApplication. Helpers read rows and fragments by tab index, pick detail menu
 * items, and send the REFRESH broadcast the dialogs use. Tests that move the server clock undo the
 * move in a finally block.
 */
package com.pelvivel.chenming.hupeng.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.eldetec.android.oss.views.UploadImageView;
import com.eldetec.android.photoview.PhotoActivity;
import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.ServerBacked;
import com.pelvivel.chenming.hupeng.control.PayActivity;
import com.pelvivel.chenming.hupeng.control.WebViewActivity;
import com.pelvivel.chenming.hupeng.control.group.FunTimeActivity;
import com.pelvivel.chenming.hupeng.control.group.GroupActivity;
import com.pelvivel.chenming.hupeng.control.order.InvoiceActivity;
import com.pelvivel.chenming.hupeng.control.order.OrderDetailActivity;
import com.pelvivel.chenming.hupeng.control.order.OrdersAtivity;
import com.pelvivel.chenming.hupeng.control.order.TrueLaunchActivity;
import com.pelvivel.chenming.hupeng.dialog.CancelDialog;
import com.pelvivel.chenming.hupeng.dialog.LaunchDialog;
import com.pelvivel.chenming.hupeng.entity.OrderList;
import com.pelvivel.chenming.hupeng.entity.User;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static com.pelvivel.chenming.hupeng.order.BookingTest.day;
import static com.pelvivel.chenming.hupeng.order.BookingTest.next;
import static com.pelvivel.chenming.hupeng.order.BookingTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The orders screens (O1-O13) and the order state rules. */
public class OrdersTest extends ServerBacked {
    /**
     * Milliseconds in one hour, used to move the server clock.
     */
    static final long HOUR = 3600000L;

    /**
     * PayTask.paidForTests is static, so it is reset after each test.
     */
    @After
    public void unpaid() {
        PayTask.paidForTests = false;
    }

    /**
     * Creates an unpaid order on project 101, specification 1012 (two people, 1360.00 in total),
     * 09:00 slot of day(days). It returns the order id from data.
     */
    static String order(User u, int days) {
        return call("order/order.htm", "accessToken", u.getAccessToken(), "projectId", "101", "specificationsId", "1012",
                "inventoryId", "101-" + day(days).replace("-", "") + "-0900").getString("data");
    }

    /** An order paid through the Alipay stand-in set to paid. */
    static String paid(User u, int days) {
        // Sets the paid flag only around the PayTask call, so any later payment attempt in the
        // test stays unpaid unless the test sets the flag again.
        String id = order(u, days);
        PayTask.paidForTests = true;
        new PayTask(null).pay(call("order_pay/pay.htm", "accessToken", u.getAccessToken(), "payType", "alipay", "orderId", id).getString("data"), true);
        PayTask.paidForTests = false;
        return id;
    }

    /**
     * Returns the whole details.htm answer, so callers can read errorMsg as well as data.
     */
    static JSONObject stored(User u, String id) {
        return call("order/details.htm", "accessToken", u.getAccessToken(), "orderId", id);
    }

    static String state(User u, String id) {
        return stored(u, id).getJSONObject("data").getString("orderState");
    }

    static OrderDetailActivity detail(String id, String extra, String value) {
        // OrderDetailActivity reads the order id from the application, not from the intent. The
        // extra changes the screen: "x" with null changes nothing, isRefund makes the invoice
        // button show, and pay makes the group dialog open. The wait ends once tv_state has text,
        // meaning the detail has loaded.
        BaseApplication.getInstance().orderId = id;
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra(extra, value)).setup().get();
        waitFor(() -> text(d, R.id.tv_state).length() > 0);
        return d;
    }

    /** Opens the detail's menu and picks an item; returns the dialog it opens. */
    static CancelDialog menu(OrderDetailActivity d, int item) {
        d.findViewById(R.id.img_right).performClick();
        // The menu is a popup window, so its list is found through the application's latest popup
        // window.
        ListView l = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_listView);
        l.performItemClick(null, item, item);
        return (CancelDialog) ShadowDialog.getLatestDialog();
    }

    /** A REFRESH broadcast, as the order dialogs send, and the reload it starts. */
    static void refresh() {
        // The helper expects the reload started by the broadcast to show a wait dialog, and it
        // returns once that dialog is hidden.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("REFRESH"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Seconds left on the detail's countdown. */
    static int left(OrderDetailActivity d) {
        // Splitting on runs of non-digits leaves an empty first element, so t[1], t[2] and t[3]
        // are hours, minutes and seconds. For example, 剩0小时00分钟02秒订单关闭 gives 0*3600 + 0*60 + 2 =
        // 2.
        String[] t = text(d, R.id.tv_time).split("\\D+");
        return Integer.parseInt(t[1]) * 3600 + Integer.parseInt(t[2]) * 60 + Integer.parseInt(t[3]);
    }

    static ListView list(OrdersAtivity o, int tab) {
        // Fragment index equals tab index: 0 is all orders, 1 is waiting for payment, 2 is paid.
        return o.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.listView);
    }

    static String row(ListView l, int i, int id) {
        // Builds a fresh row from the adapter instead of reading an on-screen child, so rows
        // outside the visible area can be checked.
        return ((TextView) l.getAdapter().getView(i, null, l).findViewById(id)).getText().toString();
    }

    @Test
    public void o1o2o3o4OrderTabsRefreshAndMore() throws Exception {
        User u = logIn("gil");
        // Counts include the load-more footer, and a page holds ten rows. So 11 unpaid orders plus
        // 1 paid give 10+1 in all, 10+1 in waiting and 1+1 in paid.
        for (int d = 1; d <= 11; d++) order(u, d);
        String first = paid(u, 12);
        OrdersAtivity o = Robolectric.buildActivity(OrdersAtivity.class).setup().get();
        ListView all = list(o, 0), wait = list(o, 1), had = list(o, 2);
        until(() -> all.getCount() == 11 && wait.getCount() == 11 && had.getCount() == 2);
        assertEquals("已付款 申请发票 待付款 付款", row(all, 0, R.id.tv_state) + " " + row(all, 0, R.id.check_toPay) + " "
                + row(all, 1, R.id.tv_state) + " " + row(all, 1, R.id.check_toPay));
        // A second paid order appears only after the paid tab is tapped again, which makes it 2+1.
        paid(u, 13);
        o.findViewById(R.id.tv_hadpay).performClick();
        until(() -> had.getCount() == 3);
        // The first paid order becomes waitrefund on the server. A pull-to-refresh of the all tab
        // then shows it in row 1, because the newer paid order now sits in row 0.
        call("order/refund_close.htm", "accessToken", u.getAccessToken(), "orderId", first, "orderState", "waitrefund");
        ((PtrFrameLayout) o.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.pull_to_refresh)).autoRefresh(true);
        until(() -> row(all, 1, R.id.tv_state).equals("待退款"));
        // The list's scroll listener is private in AbsListView, so reflection is used to fire the
        // load-more trigger directly.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener more = (AbsListView.OnScrollListener) f.get(all);
        // Reports all 11 items as visible, which is the end of the list, then an idle state.
        more.onScroll(all, 0, 11, 11);
        more.onScrollStateChanged(all, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        int footer = all.getCount() - 1; // "正在加载…"
        all.setSelection(footer);
        View root = all.getRootView();
        // Measures and lays out the root again so the selection takes effect and the footer's
        // position and height can be read.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        assertEquals(footer, all.getLastVisiblePosition());
        View loading = all.getChildAt(all.getChildCount() - 1);
        assertTrue(loading.getHeight() > 0);
        tap(all, loading); // the list runs below Robolectric's small screen, so the touch enters at the list
        // Tapping the footer opens no screen.
        assertNull(shadowOf(o).getNextStartedActivity());
        // The next page arrives: 13 orders plus the footer gives 14.
        until(() -> all.getCount() == 14);
    }

    @Test
    public void o5DetailCountdownClosesAnUnpaidOrder() {
        User u = logIn("hal");
        String id = order(u, 2);
        // Puts the server 3 s short of the order's three-hour payment window, so the countdown
        // shows one or two seconds left after one second of looper time.
        server.advanceClock(3 * HOUR - 3000);
        try {
            OrderDetailActivity d = detail(id, "x", null);
            assertEquals("待付款 订单编号：" + id, text(d, R.id.bar_title) + " " + text(d, R.id.tv_orderId));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(text(d, R.id.tv_time), text(d, R.id.tv_time).matches("剩0小时00分钟0[12]秒订单关闭"));
            // A further 5 s on the server passes the window. The finally block undoes the 3 h -
            // 3000 ms and the 5000 ms together, that is 3 h + 2000 ms.
            server.advanceClock(5000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            waitFor(() -> text(d, R.id.tv_state).equals("订单关闭"));
            assertEquals("订单已关闭", text(d, R.id.tv_orderState));
            d.findViewById(R.id.tv_rule).performClick();
            // The rule link opens WebViewActivity with WHAT 3.
            assertEquals("3", next(d, WebViewActivity.class).getStringExtra("WHAT"));
        } finally {
            server.advanceClock(-3 * HOUR - 2000);
        }
    }

    @Test
    public void o6PayAnUnpaidOrder() {
        User u = logIn("ian");
        String id = order(u, 3);
        OrderDetailActivity d = detail(id, "x", null);
        refresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int before = left(d);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // If the reload started a second countdown next to the first, the count would drop by
        // about 20 in 10 s.
        assertTrue("counted down " + (before - left(d)) + " s in 10 s", before - left(d) <= 10); // one countdown after the reload
        assertEquals("付款", text(d, R.id.btn_toPay));
        d.findViewById(R.id.btn_toPay).performClick();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, next(d, PayActivity.class)).setup().get();
        // Specification 1012 shows a party of 2.
        waitFor(() -> text(pay, R.id.tv_num).equals("2"));
        PayTask.paidForTests = true;
        BookingTest.pay(pay, R.id.alipay_layout);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("haspaid", state(u, id));
        refresh();
        assertEquals("已付款", text(d, R.id.tv_state));
        String shown = text(d, R.id.tv_time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Once the order is paid, the time text no longer changes.
        assertEquals(shown, text(d, R.id.tv_time)); // the countdown stopped
    }

    @Test
    public void o7CancelAnUnpaidOrder() {
        User u = logIn("jay");
        String id = order(u, 4);
        OrderDetailActivity d = detail(id, "x", null);
        // For an unpaid order, menu item 0 opens the cancel dialog.
        CancelDialog c = menu(d, 0);
        assertEquals("确认取消", c.btn_yes.getText().toString());
        c.btn_yes.performClick();
        waitFor(d::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        // Cancelling finishes the detail with RESULT_OK and sends a REFRESH broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "REFRESH".equals(i.getAction())));
        assertEquals("cancel", state(u, id));
    }

    @Test
    public void o8ApplyForARefund() {
        User u = logIn("kim");
        String id = paid(u, 5);
        // For a paid order, item 0 is the refund request, whose text warns of a credit deduction.
        CancelDialog c = menu(detail(id, "x", null), 0);
        assertTrue(((TextView) c.findViewById(R.id.tv_content)).getText().toString().contains("扣除你的信用积分"));
        c.btn_yes.performClick();
        waitFor(() -> "waitrefund".equals(state(u, id)));
        JSONObject credit = call("creditScore/list.htm", "accessToken", u.getAccessToken()).getJSONArray("data").getJSONObject(0);
        // The first credit entry records the refund as a subtraction of 5.
        assertEquals("subtract 5", credit.getString("scoreAddSubtract") + " " + credit.getString("score"));
    }

    @Test
    public void o9DeleteAnOrder() {
        User u = logIn("lea");
        String id = order(u, 6);
        // The order is cancelled through the API first, so that item 0 of the menu becomes delete.
        call("order/refund_close.htm", "accessToken", u.getAccessToken(), "orderId", id, "orderState", "cancel");
        OrderDetailActivity d = detail(id, "x", null);
        assertEquals("已取消", text(d, R.id.tv_state));
        menu(d, 0).btn_yes.performClick();
        waitFor(d::isFinishing);
        // After deletion, details.htm answers 订单不存在 and the order list is empty.
        assertEquals("订单不存在", stored(u, id).getString("errorMsg"));
        assertTrue(call("order/list.htm", "accessToken", u.getAccessToken()).getJSONObject("data").getJSONArray("apiOrderForm").isEmpty());
    }

    static InvoiceActivity invoice(OrderDetailActivity d) {
        // The paid order's main button reads 申请发票 when the detail is opened with isRefund.
        assertEquals("申请发票", text(d, R.id.btn_toPay));
        d.findViewById(R.id.btn_toPay).performClick();
        return Robolectric.buildActivity(InvoiceActivity.class, next(d, InvoiceActivity.class)).setup().get();
    }

    static void fill(InvoiceActivity a, int tab, String money) {
        android.view.View f = a.getSupportFragmentManager().getFragments().get(tab).getView();
        // Tab 0 is the company form and tab 1 the personal form. Each field is filled with "x"
        // followed by its id so none is empty.
        for (int id : new int[]{tab == 0 ? R.id.et_companyName : R.id.et_Name, R.id.et_recevier, R.id.et_recevierPhone, R.id.et_recevierAdr})
            ((EditText) f.findViewById(id)).setText("x" + id);
        ((EditText) f.findViewById(R.id.et_money)).setText(money);
        f.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void o10RequestAnInvoice() {
        User u = logIn("max");
        String id = paid(u, 7);
        InvoiceActivity a = invoice(detail(id, "isRefund", "y"));
        // The fee passed to the invoice screen is the order total, 1360.00.
        assertEquals("1360.00", a.getIntent().getStringExtra("fee"));
        // Asks for exactly the fee, the most the rule allows.
        fill(a, 0, "1360");
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("hasapply", stored(u, id).getJSONObject("data").getString("invoiceState"));
    }

    @Test
    public void o11ReviewAnOrderWithPhotos() throws Exception {
        User u = logIn("kai");
        String id = paid(u, 1);
        // Moves the server two days past the day-1 booking so the order counts as completed and
        // can be reviewed.
        server.advanceClock(2 * BookingTest.DAY);
        try {
            File jpg = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg");
            jpg.getParentFile().mkdirs();
            // Writes a file that starts with the JPEG marker bytes FF D8 into the camera folder,
            // so the photo picker has an image to offer. Its bytes are compared with the uploaded
            // photo at the end.
            Files.write(jpg.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
            OrderDetailActivity d = detail(id, "x", null);
            assertEquals("已完成 上传照片评价", text(d, R.id.tv_state) + " " + text(d, R.id.btn_discuss));
            d.findViewById(R.id.btn_discuss).performClick();
            ShadowActivity.IntentForResult review = shadowOf(d).getNextStartedActivityForResult();
            FunTimeActivity f = Robolectric.buildActivity(FunTimeActivity.class, review.intent).setup().get();
            GridLayout tiles = f.findViewById(R.id.gridLayout);
            tiles.getChildAt(0).performClick();
            Intent pick = shadowOf(f).getNextStartedActivityForResult().intent;
            PhotoActivity p = Robolectric.buildActivity(PhotoActivity.class, pick).setup().get();
            AdapterView<?> g = p.findViewById(R.id.grid_view);
            g.performItemClick(g.getAdapter().getView(1, null, g), 1, 1);
            p.findViewById(R.id.complete).performClick();
            // Robolectric does not deliver activity results, so the picker's result is handed to
            // FunTimeActivity by hand. The review's own result is passed to the detail the same
            // way below.
            shadowOf(f).receiveResult(pick, Activity.RESULT_OK, shadowOf(p).getResultIntent());
            UploadImageView tile = (UploadImageView) tiles.getChildAt(0);
            // Submitting waits until the tile's upload finishes, so the review carries the photo's
            // URL.
            waitFor(() -> !tile.isUploading());
            ((EditText) f.findViewById(R.id.et_content)).setText("很好玩");
            f.findViewById(R.id.bar_right).performClick();
            waitFor(f::isFinishing);
            assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
            shadowOf(d).receiveResult(review.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
            waitFor(() -> text(d, R.id.btn_discuss).equals("已评价"));
            assertEquals("很好玩", text(d, R.id.tv_content));
            JSONObject fun = stored(u, id).getJSONObject("data").getJSONObject("funActivity");
            try (InputStream in = new URL(fun.getString("photoWall")).openStream()) {
                // The stored photoWall URL serves exactly the bytes of the file written above.
                assertArrayEquals(Files.readAllBytes(jpg.toPath()), in.readAllBytes());
            }
        } finally {
            server.advanceClock(-2 * BookingTest.DAY);
        }
    }

    @Test
    public void o12StartAGroupFromAPaidOrder() throws Exception {
        User fan = newUser("fan");
        // Another user marks project 101 as wanted, and the test expects that user as the only
        // entry in the group screen's grid.
        call("want_go/save.htm", "accessToken", fan.getAccessToken(), "projectId", "101");
        User u = logIn("ned");
        String id = paid(u, 8);
        OrderDetailActivity d = detail(id, "pay", "pay");
        ((LaunchDialog) ShadowDialog.getLatestDialog()).btn_yes.performClick();
        TrueLaunchActivity t = Robolectric.buildActivity(TrueLaunchActivity.class, next(d, TrueLaunchActivity.class)).setup().get();
        GridView g = t.findViewById(R.id.gridView);
        waitFor(() -> text(t, R.id.tv_fee).equals("￥1360.00") && g.getAdapter().getCount() == 1);
        ((EditText) t.findViewById(R.id.et_slogan)).setText("一起飞");
        // While offline the submit fails, and the screen stays open once its wait dialog closes. A
        // second submit online succeeds.
        offline(() -> {
            t.findViewById(R.id.btn_submit).performClick();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        assertFalse(t.isFinishing());
        t.findViewById(R.id.btn_submit).performClick();
        waitFor(t::isFinishing);
        String group = next(t, GroupActivity.class).getStringExtra("id");
        // Starting the group also finishes the order detail underneath.
        assertTrue(d.isFinishing());
        assertEquals("一起飞", call("companion/details.htm", "accessToken", u.getAccessToken(), "id", group).getJSONObject("data").getString("companionSlogan"));
    }

    @Test
    public void o13BuyOnly() {
        User u = logIn("oli");
        String id = paid(u, 9);
        detail(id, "pay", "pay");
        // The dialog's no button marks the order as buy-only, seen on the server as orderType
        // onlybuy.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        waitFor(() -> "onlybuy".equals(stored(u, id).getJSONObject("data").getString("orderType")));
    }

    /** A row shown again for a closed order, or for an order that comes without its refund flag. */
    @Test
    public void closedAndFlaglessOrdersRebindTheirRows() {
        User u = logIn("ray");
        order(u, 5);
        paid(u, 6);
        OrdersAtivity o = Robolectric.buildActivity(OrdersAtivity.class).setup().get();
        ListView all = list(o, 0), had = list(o, 2);
        until(() -> all.getCount() == 3 && had.getCount() == 2); // with the load-more footer
        // The fragments keep their rows in a private orderList field, which is read by reflection
        // so rows can be changed in place.
        List<OrderList> allRows = ReflectionHelpers.getField(o.getSupportFragmentManager().getFragments().get(0), "orderList");
        List<OrderList> hadRows = ReflectionHelpers.getField(o.getSupportFragmentManager().getFragments().get(2), "orderList");
        // Views are created first, then passed back to getView as the view to reuse. This checks
        // that a reused row is rebound, not only a freshly inflated one.
        View unpaid = all.getAdapter().getView(1, null, all), invoice = had.getAdapter().getView(0, null, had);
        // Marking the unpaid row as closed makes the rebound row show 订单关闭 and hides its pay
        // button.
        allRows.get(1).setOperatingClose("y");
        all.getAdapter().getView(1, unpaid, all);
        assertEquals("订单关闭", ((TextView) unpaid.findViewById(R.id.tv_state)).getText().toString());
        assertEquals(View.GONE, unpaid.findViewById(R.id.check_toPay).getVisibility());
        // With isRefund null, the invoice button is hidden on both the reused paid-tab row and a
        // new all-tab row.
        hadRows.get(0).setIsRefund(null);
        allRows.get(0).setIsRefund(null);
        assertEquals(View.GONE, had.getAdapter().getView(0, invoice, had).findViewById(R.id.check_toPay).getVisibility());
        assertEquals(View.GONE, all.getAdapter().getView(0, null, all).findViewById(R.id.check_toPay).getVisibility());
    }

    /** Menus follow the state; a stale screen's action is refused; the invoice amount rule. */
    @Test
    public void actionsRefusedInTheWrongStateAndInvoiceOverTheFee() {
        User u = logIn("pam");
        String id = order(u, 10);
        OrderDetailActivity d = detail(id, "x", null);
        // The cancel dialog is opened while the order is unpaid, and the order is then paid behind
        // it. Confirming is refused, and the detail stays open.
        CancelDialog c = menu(d, 0);
        PayTask.paidForTests = true;
        new PayTask(null).pay(call("order_pay/pay.htm", "accessToken", u.getAccessToken(), "payType", "alipay", "orderId", id).getString("data"), true);
        c.btn_yes.performClick();
        waitFor(() -> "订单状态已变更，无法取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isFinishing());
        // Server rules for a paid order: it cannot be deleted or paid again.
        assertEquals("该订单不能删除", call("order/delete.htm", "accessToken", u.getAccessToken(), "orderId", id).getString("errorMsg"));
        assertEquals("订单已付款", call("order_pay/pay.htm", "accessToken", u.getAccessToken(), "payType", "wechat", "orderId", id).getString("errorMsg"));
        String unpaid = order(u, 11);
        // Server rules for an unpaid order: it cannot be refunded or turned into a buy-only group.
        assertEquals("订单状态已变更，无法退款", call("order/refund_close.htm", "accessToken", u.getAccessToken(), "orderId", unpaid, "orderState", "waitrefund").getString("errorMsg"));
        assertEquals("订单未付款或已关闭", call("companion/save.htm", "accessToken", u.getAccessToken(), "orderId", unpaid, "type", "onlybuy").getString("errorMsg"));
        InvoiceActivity a = invoice(detail(id, "isRefund", "y"));
        a.findViewById(R.id.tv_personal).performClick();
        // 1361 exceeds the 1360 fee, so the form refuses it with a toast.
        fill(a, 1, "1361");
        assertEquals("发票金额填写有误，请少于或等于消费金额并填写整数金额", ShadowToast.getTextOfLatestToast());
        // Clears the toast so the wait below sees only the answer to the next submit.
        ShadowToast.reset();
        // 99.5 is not a whole amount. The screen is expected to show a toast, stay open, and leave
        // the invoice state notapply.
        fill(a, 1, "99.5");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(a.isFinishing());
        assertEquals("notapply", stored(u, id).getJSONObject("data").getString("invoiceState"));
    }
}
