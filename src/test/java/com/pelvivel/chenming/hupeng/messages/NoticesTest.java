/*
 * Checks the notice list against server state built by orders, payments and companion groups: the
 * empty case, paging, relative times, deletion, and the screen each kind of notice opens. The
 * helpers chain: order books an unpaid slot, paidGroup pays for it and publishes a group, apply
 * joins a group, and approveLatest has the publisher approve the newest application. The tests
 * move the stub server's clock so unpaid orders are cancelled and times show as relative. They
 * borrow the navigation, row and toast helpers from FriendsTest.
 */
package com.pelvivel.chenming.hupeng.messages;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.ServerBacked;
import com.pelvivel.chenming.hupeng.control.MainActivity;
import com.pelvivel.chenming.hupeng.control.group.GroupActivity;
import com.pelvivel.chenming.hupeng.control.order.OrderDetailActivity;
import com.pelvivel.chenming.hupeng.control.user.MessageListActivity;
import com.pelvivel.chenming.hupeng.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.pelvivel.chenming.hupeng.friends.FriendsTest.follow;
import static com.pelvivel.chenming.hupeng.friends.FriendsTest.row;
import static com.pelvivel.chenming.hupeng.friends.FriendsTest.swipeMenu;
import static com.pelvivel.chenming.hupeng.friends.FriendsTest.text;
import static com.pelvivel.chenming.hupeng.friends.FriendsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Notices (jobs M1-M3): the list, opening a notice by its type, deleting one. */
public class NoticesTest extends ServerBacked {
    /**
     * One hour in milliseconds; kept a long so day offsets and clock moves do not overflow int.
     */
    private static final long HOUR = 3600_000L;

    /** An unpaid order of project 301 (07:00, 4 people) on the given day from today. */
    static String order(User u, int day) {
        // day * 24 is int and is widened at HOUR. For day 2 the date is 48 hours ahead, formatted
        // yyyyMMdd, and the inventory id is "301-" + that date + "-0700". The call returns the
        // order number in "data".
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + day * 24 * HOUR));
        return call("order/order.htm", "accessToken", u.getAccessToken(), "projectId", "301", "specificationsId", "3014",
                "inventoryId", "301-" + date + "-0700").getString("data");
    }

    static String paidGroup(User u, int day) {
        String order = order(u, day);
        // The stub's payment notice marks the order paid, which must happen before a group can be
        // published on it.
        call("stub/pay_notify.htm", "orderNo", order);
        // Returns the new group's id.
        return call("companion/save.htm", "accessToken", u.getAccessToken(), "orderId", order, "type", "companion").getString("data");
    }

    static void apply(User u, String group) {
        call("companion_apply/apply.htm", "accessToken", u.getAccessToken(), "companionId", group, "type", "apply");
    }

    /**
     * Approves the first entry of the publisher's application list for the group; the caller has
     * just made that application.
     */
    static void approveLatest(User publisher, String group) {
        JSONObject list = call("companion_apply/list.htm", "accessToken", publisher.getAccessToken(), "companionId", group).getJSONObject("data");
        call("companion_apply/deal.htm", "accessToken", publisher.getAccessToken(), "id",
                list.getJSONArray("companionApplyList").getJSONObject(0).getString("id"), "auditState", "approved");
    }

    static MessageListActivity notices() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_news).performClick();
        return follow(main, MessageListActivity.class);
    }

    /** Drags the list up by a screen, as a finger does, and lets it come to rest. */
    public static void dragUp(View list) {
        long t = SystemClock.uptimeMillis();
        // Starts at the horizontal middle, 20 px above the bottom. For a height of 1000 that is y
        // = 980, moving up 96 px per step.
        float x = list.getWidth() / 2f, y = list.getHeight() - 20;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart bring y to 20 at i = 10.
        for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * (y - 20) / 10, 0));
        // The last move stays at y = 20 after a 400 ms pause, so the release carries almost no
        // speed and the list stops where the finger stopped.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 610, MotionEvent.ACTION_UP, x, 20, 0));
    }

    @Test
    public void m1NoticeListPagesAndTimesM3DeleteOne() {
        logIn("冷清");
        // A user with no notices gets a toast when opening the screen.
        assertEquals("哎哟，都没人理你", toast(NoticesTest::notices));

        User me = logIn("消息多");
        // Eleven unpaid orders, days 2 to 12, are made; moving the clock past three hours gets
        // them cancelled, and each cancellation is a notice.
        for (int d = 2; d <= 12; d++) order(me, d);
        server.advanceClock(3 * HOUR + 60_000);
        call("message_notice/unread_prompt.htm", "accessToken", me.getAccessToken());
        // The test expects the notices to be dated at the unread_prompt call, so two more hours
        // show as "2小时前".
        server.advanceClock(2 * HOUR);
        MessageListActivity page = notices();
        ListView list = page.findViewById(R.id.listView);
        View first = row(list, 11, 0);
        assertEquals("[订单取消]", text(first, R.id.tv_title));
        assertEquals("2小时前", text(first, R.id.tv_time));
        // Each drag may load the next page; the loop drags until the adapter holds 12 items.
        until(() -> {
            dragUp(list);
            return list.getAdapter().getCount() == 12;
        });
        // Dragging past the end gives the no-more-data toast.
        assertEquals("别太用力，真没有了", toast(() -> dragUp(list)));

        // Scrolls back to the top so child 0 is position 0 again before swiping it.
        list.setSelection(0);
        row(list, 12, 0);
        swipeMenu(list, 0);
        until(() -> list.getAdapter().getCount() == 11);
        // The deletion reaches the server: its default page holds 10 notices, and asking for
        // pageNum "1" returns "暂无数据".
        assertEquals(10, call("message_notice/list.htm", "accessToken", me.getAccessToken()).getJSONObject("data").getJSONArray("messageNoticesList").size());
        assertEquals("暂无数据", call("message_notice/list.htm", "accessToken", me.getAccessToken(), "pageNum", "1").getString("errorMsg"));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void m2NoticesOpenTheScreenOfTheirTypeEvenForADeletedGroup() {
        User me = logIn("通知多"), x = newUser("通知乙"), y = newUser("通知丙"), z = newUser("通知丁");
        String mine = paidGroup(me, 3), ys = paidGroup(y, 4), zs = paidGroup(z, 5);
        // x's application to my group gives [申请]; x, once approved into y's group, invites me to
        // it, giving [邀请].
        apply(x, mine);
        apply(x, ys);
        approveLatest(y, ys);
        call("companion_apply/apply.htm", "accessToken", x.getAccessToken(), "companionId", ys, "type", "beinvite", "applyUserId", me.getId());
        // My own application to y's group, once approved, gives [申请回复].
        apply(me, ys);
        approveLatest(y, ys);
        // z's invitation from its own group gives [发布方邀请].
        call("companion_apply/apply.htm", "accessToken", z.getAccessToken(), "companionId", zs, "type", "publishinvitation", "applyUserId", me.getId());
        String mineOrder = call("order/list.htm", "accessToken", me.getAccessToken(), "orderState", "haspaid")
                .getJSONObject("data").getJSONArray("apiOrderForm").getJSONObject(0).getString("orderId");
        // My paid order is refunded ([订单退款]) and my group is closed; then an unpaid order is left
        // to be cancelled by the clock move ([订单取消]).
        call("order/refund_close.htm", "accessToken", me.getAccessToken(), "orderId", mineOrder, "orderState", "waitrefund");
        call("stub/refund_notify.htm", "orderNo", mineOrder);
        call("companion_message/close.htm", "accessToken", me.getAccessToken(), "companionId", mine);
        String unpaid = order(me, 6);
        server.advanceClock(3 * HOUR + 60_000);

        MessageListActivity page = notices();
        ListView list = page.findViewById(R.id.listView);
        row(list, 7, 5);
        // Expected titles from the top, newest first, each with the id its screen should get.
        String[][] expected = {{"[订单取消]", unpaid}, {"[订单退款]", mineOrder}, {"[发布方邀请]", zs}, {"[申请回复]", ys}, {"[邀请]", ys}, {"[申请]", mine}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], text(list.getChildAt(i), R.id.tv_title));
            list.performItemClick(list.getChildAt(i), i, i);
            Intent next = shadowOf(page).getNextStartedActivity();
            boolean order = i < 2;
            assertEquals((order ? OrderDetailActivity.class : GroupActivity.class).getName(), next.getComponent().getClassName());
            // Order notices hand over the order through the BaseApplication field; group notices
            // pass it in the "id" extra.
            assertEquals(expected[i][1], order ? BaseApplication.getInstance().orderId : next.getStringExtra("id"));
            // Opening the closed group's screen shows "该小组已删除".
            if (i == 5) assertEquals("该小组已删除", toast(() -> Robolectric.buildActivity(GroupActivity.class, next).setup()));
        }
    }
}
