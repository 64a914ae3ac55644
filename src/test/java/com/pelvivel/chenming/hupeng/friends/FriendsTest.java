/*
 * Drives the friend screens under Robolectric against the test server: requests, approvals and
 * friend lists are set up with direct server calls, then the screens are built, tapped and
 * checked. Server helpers (request, befriend, list, requests) set up state before a screen is
 * opened and check the server afterwards. UI helpers (follow, open, row, toast, swipeMenu,
 * confirm) move between activities, wait for rows that load later, and catch the toast an action
 * shows. The UI helpers are public or package static and are reused by the notice and push tests.
 * Server state has to be in place before a screen is built, because each test then waits on the
 * rows that screen loads.
 */
package com.pelvivel.chenming.hupeng.friends;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.ServerBacked;
import com.pelvivel.chenming.hupeng.control.MainActivity;
import com.pelvivel.chenming.hupeng.control.friends.AddFriendsActivity;
import com.pelvivel.chenming.hupeng.control.friends.GoodFriendsActivity;
import com.pelvivel.chenming.hupeng.control.friends.NewFriendActivity;
import com.pelvivel.chenming.hupeng.control.friends.VerificationActivity;
import com.pelvivel.chenming.hupeng.control.settting.BalckListActivity;
import com.pelvivel.chenming.hupeng.control.settting.SettingActivity;
import com.pelvivel.chenming.hupeng.control.user.UserInfoActivity;
import com.pelvivel.chenming.hupeng.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends (jobs F1-F9): the hub, search and add, requests, delete, blacklist. */
public class FriendsTest extends ServerBacked {

    /**
     * Sends a friend request from one user to another with the message "我是" plus the sender's
     * nickname; f5 expects "我是丁丁" for the user named 丁丁.
     */
    public static void request(User from, User to) {
        call("friends_message/save.htm", "accessToken", from.getAccessToken(), "friendsId", to.getId(), "message", "我是" + from.getNickName());
    }

    /**
     * The approval is sent with b's token and carries a's id, not a message id, so it acts on the
     * request a has just sent to b.
     */
    static void befriend(User a, User b) {
        request(a, b);
        call("friends_message/audit.htm", "accessToken", b.getAccessToken(), "id", a.getId(), "type", "approved");
    }

    /**
     * Returns data.userList for the given list type; the tests pass "friends" or "blacklist".
     */
    static JSONArray list(User u, String type) {
        return call("friends/list.htm", "accessToken", u.getAccessToken(), "type", type).getJSONObject("data").getJSONArray("userList");
    }

    /**
     * Returns the data array of requests sent to u; f3 reads its entries' "message" and "id", and
     * the id is the sender's user id.
     */
    static JSONArray requests(User u) {
        return call("friends_message/apply_list.htm", "accessToken", u.getAccessToken()).getJSONArray("data");
    }

    /**
     * Idles the main looper for 400 ms so that delayed starts have run, then takes the next
     * recorded intent, which removes it from the queue. It asserts the intent's target class and
     * builds the activity from that same intent so the extras reach it. If nothing was started,
     * next is null and the test fails on getComponent.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Builds the activity directly with one string extra, skipping the screen that would normally
     * start it.
     */
    static <T extends Activity> T open(Class<T> type, String key, String value) {
        return Robolectric.buildActivity(type, new Intent().putExtra(key, value)).setup().get();
    }

    /** Does the action and returns the text of the toast it leads to. */
    public static String toast(Runnable action) {
        // The count is taken before the action, so the wait ends only on a new toast and not on an
        // earlier one with the same text.
        int n = ShadowToast.shownToastCount();
        action.run();
        until(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * getChildAt counts laid-out views, not adapter positions, so child n matches position n only
     * while the list is scrolled to its top. The wait needs both the final item count and enough
     * views laid out.
     */
    public static View row(ListView list, int count, int child) {
        until(() -> list.getAdapter().getCount() == count && list.getChildCount() > child);
        return list.getChildAt(child);
    }

    /** Swipes the row left to open its menu and taps the menu's first item. */
    public static void swipeMenu(ListView list, int child) {
        View row = list.getChildAt(child);
        // Starts 10 px inside the right edge at the row's vertical middle.
        float x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All three events share down time t; the move and the release are 50 and 100 ms later and
        // 300 px to the left, which is enough to open the row's menu.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 300, y, 0));
        // The menu is taken to be the row's second child; its visibility is asserted first, so a
        // swipe that did not open it fails here instead of clicking a hidden button.
        View menu = ((ViewGroup) row).getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ((ViewGroup) menu).getChildAt(0).performClick();
    }

    /**
     * Takes the dialog shown last and taps its btn_yes, so it must run after the action that shows
     * the dialog.
     */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_yes).performClick();
    }

    /**
     * Enters the friend hub the way a user does: through the friends tile on the main screen.
     */
    static GoodFriendsActivity hub() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_friends).performClick();
        return follow(main, GoodFriendsActivity.class);
    }

    /**
     * Opens the verification screen for a target user, types the message, taps send and returns
     * the toast, which tells acceptance from each rule's refusal.
     */
    static String send(User to, String message) {
        VerificationActivity v = open(VerificationActivity.class, "id", to.getId());
        ((EditText) v.findViewById(R.id.et_message)).setText(message);
        return toast(() -> v.findViewById(R.id.bar_right).performClick());
    }

    @Test
    public void f1FriendListWithNewFriendsBadge() {
        User me = logIn("阿甲"), friend = newUser("阿乙"), asker = newUser("阿丙");
        befriend(friend, me);
        request(asker, me);
        GoodFriendsActivity hub = hub();
        ListView list = hub.findViewById(R.id.listView);
        // Two items: row 0 is the new-friends entry and row 1 is the one friend.
        assertEquals("阿乙", text(row(list, 2, 1), R.id.tv_nickName));
        // The badge counts only the asker's pending request; the friend's request was already
        // approved and does not add to it.
        assertEquals("1", text(list.getChildAt(0), R.id.tv_newNum));
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent profile = shadowOf(hub).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile is opened with the friend's id in the "userId" extra.
        assertEquals(friend.getId(), profile.getStringExtra("userId"));
    }

    @Test
    public void f2DeleteFriend() {
        User me = logIn("贝甲"), friend = newUser("贝乙");
        befriend(friend, me);
        ListView list = hub().findViewById(R.id.listView);
        row(list, 2, 1);
        swipeMenu(list, 1);
        assertEquals("已删除", toast(FriendsTest::confirm));
        // Only the new-friends entry is left, and the server lists neither user as the other's
        // friend.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list(me, "friends").isEmpty() && list(friend, "friends").isEmpty());
    }

    @Test
    public void f3SearchAndF4SendRequest() {
        User me = logIn("丙甲"), other = newUser("丙乙");
        GoodFriendsActivity hub = hub();
        hub.findViewById(R.id.img_right).performClick();
        AddFriendsActivity add = follow(hub, AddFriendsActivity.class);
        EditText search = add.findViewById(R.id.et_search);
        search.setText("丙乙");
        // The search runs on the keyboard's search action, not on each change to the text.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View found = row(add.findViewById(R.id.listView), 1, 0);
        assertEquals("丙乙", text(found, R.id.tv_nickName));
        found.findViewById(R.id.tv_add).performClick();
        VerificationActivity verify = follow(add, VerificationActivity.class);
        // With the message empty, send shows a prompt and the screen stays open; the second tap,
        // with text, sends and closes it.
        assertEquals("请输入验证信息", toast(() -> verify.findViewById(R.id.bar_right).performClick()));
        ((EditText) verify.findViewById(R.id.et_message)).setText("一起去潜水吧");
        assertEquals("已发送好友请求", toast(() -> verify.findViewById(R.id.bar_right).performClick()));
        assertTrue(verify.isFinishing());
        assertEquals("一起去潜水吧", requests(other).getJSONObject(0).getString("message"));
        assertEquals(me.getId(), requests(other).getJSONObject(0).getString("id"));
        // The recipient's unread prompt flags a friend message with "y".
        assertEquals("y", call("message_notice/unread_prompt.htm", "accessToken", other.getAccessToken()).getJSONObject("data").getString("friendMessage"));
    }

    @Test
    public void f5RequestsF6ApproveRejectF7Delete() {
        User me = logIn("丁甲"), a = newUser("丁乙"), b = newUser("丁丙"), c = newUser("丁丁");
        request(a, me);
        request(b, me);
        request(c, me);
        GoodFriendsActivity hub = hub();
        ListView friends = hub.findViewById(R.id.listView);
        // With no friends yet, the hub holds only the new-friends entry at position 0.
        row(friends, 1, 0);
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        NewFriendActivity page = follow(hub, NewFriendActivity.class);
        ListView list = page.findViewById(R.id.listView);
        row(list, 3, 2);
        // The request sent last, from 丁丁, is expected at the top.
        assertEquals("丁丁", text(list.getChildAt(0), R.id.tv_userName));
        assertEquals("我是丁丁", text(list.getChildAt(0), R.id.tv_applyTime));
        list.getChildAt(0).findViewById(R.id.btn_yes).performClick();
        until(() -> text(list.getChildAt(0), R.id.tv_applyResult).equals("已通过申请"));
        // Rejecting asks first, so the dialog must be confirmed; approving needs no confirmation.
        list.getChildAt(1).findViewById(R.id.btn_no).performClick();
        confirm();
        until(() -> text(list.getChildAt(1), R.id.tv_applyResult).equals("已拒绝申请"));
        // Only the approved requester became a friend, and the friendship shows on both sides.
        assertEquals(c.getId(), list(me, "friends").getJSONObject(0).getString("id"));
        assertEquals(1, list(c, "friends").size());
        assertEquals("已删除", toast(() -> swipeMenu(list, 2)));
        // Deleting the third row removes that request: 3 rows become 2 on screen and on the
        // server. Handled requests stay listed.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, requests(me).size());
    }

    @Test
    public void f8BlockFromProfileAndF9UnblockFromBlacklist() {
        User me = logIn("戊甲"), friend = newUser("戊乙");
        befriend(friend, me);
        UserInfoActivity profile = open(UserInfoActivity.class, "userId", friend.getId());
        until(() -> "戊乙".equals(text(profile.getWindow().getDecorView(), R.id.tv_nickName)));
        profile.findViewById(R.id.img_right).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_listView);
        assertEquals("拉黑", menu.getAdapter().getItem(1));
        // The item is clicked with a null view; only its position, 1, picks "拉黑".
        menu.performItemClick(null, 1, 1);
        assertEquals("确认拉黑戊乙?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title));
        assertEquals("已加入黑名单", toast(FriendsTest::confirm));
        assertEquals(friend.getId(), list(me, "blacklist").getJSONObject(0).getString("id"));
        // Blacklisting the friend also removes the friendship.
        assertTrue(list(me, "friends").isEmpty());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_blackList).performClick();
        BalckListActivity black = follow(settings, BalckListActivity.class);
        View row = row(black.findViewById(R.id.listView), 1, 0);
        assertEquals("戊乙", text(row, R.id.tv_userName));
        // The time row ends with "加入黑名单".
        assertTrue(text(row, R.id.tv_applyTime).endsWith("加入黑名单"));
        assertEquals("已移出黑名单", toast(() -> row.findViewById(R.id.btn_remove).performClick()));
        assertTrue(list(me, "blacklist").isEmpty());
    }

    @Test
    public void requestRules() {
        User me = logIn("己甲"), friend = newUser("己乙"), blocker = newUser("己丙"), asker = newUser("己丁");
        befriend(friend, me);
        // The blocker puts me on their blacklist through the delete call with type "blacklist".
        call("friends/delete.htm", "accessToken", blocker.getAccessToken(), "friendsId", me.getId(), "type", "blacklist");
        assertEquals("你们已经是好友了", send(friend, "你好"));
        assertEquals("不能添加自己为好友", send(me, "你好"));
        assertEquals("对方拒绝接收你的好友请求", send(blocker, "你好"));
        // None of the three refused sends created a request.
        assertTrue(requests(friend).isEmpty() && requests(blocker).isEmpty());

        request(asker, me);
        // Two copies of the request screen load the same two rows: the friend's approved request
        // and the asker's new one.
        NewFriendActivity first = open(NewFriendActivity.class, "", ""), second = open(NewFriendActivity.class, "", "");
        View a = row(first.findViewById(R.id.listView), 2, 0), b = row(second.findViewById(R.id.listView), 2, 0);
        a.findViewById(R.id.btn_yes).performClick();
        until(() -> list(me, "friends").size() == 2);
        // Once the first copy has approved, approving again from the stale second copy is refused
        // with "该申请已处理".
        assertEquals("该申请已处理", toast(() -> b.findViewById(R.id.btn_yes).performClick()));
    }
}
