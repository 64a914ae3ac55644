/*
 * Robolectric tests of the group screens against a stub backend. Each test builds its state
 * through call requests: users, paid orders turned into groups, applications and friendships. It
 * then opens activities with extras, waits for the asynchronous loads, and checks view text,
 * toasts, dialogs and started intents. Finally it rereads the backend to confirm the change. Tests
 * that need a group to have started or ended move the server clock with at and undo the shift in
 * finally. Each test stores the viewing user in UserCache before opening a screen.
 */
package com.pelvivel.chenming.hupeng;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.eldetec.android.oss.OSSUpload;
import com.eldetec.android.oss.views.UploadImageView;
import com.eldetec.android.photoview.entity.Photo;
import com.alibaba.fastjson.JSONObject;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.control.group.ApplyListActivity;
import com.pelvivel.chenming.hupeng.control.group.DiscussActivity;
import com.pelvivel.chenming.hupeng.control.group.FunTimeActivity;
import com.pelvivel.chenming.hupeng.control.group.GroupActivity;
import com.pelvivel.chenming.hupeng.control.group.MyCompanionActivity;
import com.pelvivel.chenming.hupeng.control.group.MyGroupActivity;
import com.pelvivel.chenming.hupeng.control.group.InvitationFriendsListActivity;
import com.pelvivel.chenming.hupeng.control.group.SystemFriendActivity;
import com.pelvivel.chenming.hupeng.control.order.TopActivity;
import com.pelvivel.chenming.hupeng.entity.User;
import com.pelvivel.chenming.hupeng.popwindow.SelectPopwindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Companion groups (G1-G16), reporting a member (R5) and sharing a group (SH2). */
public class GroupTest extends ServerBacked {

    // ---- set-up through the backend: a group is started from a paid order ----

    private static String date(int day) { return LocalDate.now().plusDays(day).format(DateTimeFormatter.BASIC_ISO_DATE); }

    /** A group started from a paid order of project 101 for {@code places} people on day {@code day} at 09:00. */
    private static String group(User pub, int day, int places) {
        // Books project 101. The specification id is "101" followed by the place count, so 4
        // places give "1014". The inventory slot is date(day) at 09:00, written 101-yyyyMMdd-0900.
        // The returned data is the new order number.
        String order = call("order/order.htm", "accessToken", pub.getAccessToken(), "projectId", "101",
                "specificationsId", "101" + places, "inventoryId", "101-" + date(day) + "-0900").getString("data");
        // A group is started only from a paid order, so the stub's payment notification marks the
        // order paid before companion/save is called.
        call("stub/pay_notify.htm", "orderNo", order);
        // The returned data is the new group's id, which the other helpers and requests pass as
        // companionId or id.
        return call("companion/save.htm", "accessToken", pub.getAccessToken(), "orderId", order, "type", "companion",
                "companionSlogan", "一起飞").getString("data");
    }

    private static JSONObject apply(User u, String g) {
        // An own application, so applyUserId is the applicant's own id; a publisher's invitation
        // in g3 lists several ids instead.
        return call("companion_apply/apply.htm", "accessToken", u.getAccessToken(), "type", "apply", "companionId", g, "applyUserId", u.getId());
    }

    /** u applies and the publisher approves. */
    private static void join(User u, User pub, String g) {
        apply(u, g);
        // The publisher's application list is read back to get the application id. deal approves
        // whichever application is listed first, so join is used while u's application is the only
        // pending one on the group.
        JSONArray l = call("companion_apply/list.htm", "accessToken", pub.getAccessToken(), "companionId", g)
                .getJSONObject("data").getJSONArray("companionApplyList");
        call("companion_apply/deal.htm", "accessToken", pub.getAccessToken(), "id", l.getJSONObject(0).getString("id"), "auditState", "approved");
    }

    private static JSONObject details(User u, String g) {
        return call("companion/details.htm", "accessToken", u.getAccessToken(), "id", g).getJSONObject("data");
    }

    private static void befriend(User a, User b) {
        call("friends_message/save.htm", "accessToken", a.getAccessToken(), "friendsId", b.getId(), "message", "hi");
        // b approves the request, and audit takes the requester's user id as its id.
        call("friends_message/audit.htm", "accessToken", b.getAccessToken(), "id", a.getId(), "type", "approved");
    }

    /** Moves the server clock to {@code hour}:00 of day {@code day}; returns the shift to undo it. */
    private static long at(int day, int hour) {
        // shift is the target instant minus now. at(4, 1) lands on 01:00 four days ahead, after a
        // group made by group(pub, 3, ...) has started at 09:00 the day before. Callers undo it
        // with advanceClock(-shift) in finally, so the next test runs on the real clock.
        long shift = LocalDate.now().plusDays(day).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                - System.currentTimeMillis();
        server.advanceClock(shift);
        return shift;
    }

    // ---- screens ----

    private static <T extends Activity> T open(Class<T> type, String... extras) {
        return open(new Intent(RuntimeEnvironment.getApplication(), type), type, extras);
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type, String... extras) {
        // Extras alternate key and value, so open(GroupActivity.class, "id", g) adds the single
        // extra id=g.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // setup() takes the activity through create, start and resume, so its start-up code has
        // run when open returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens a group as {@code viewer} and waits for its header. */
    private static GroupActivity view(User viewer, String g) {
        // The viewer goes into UserCache before the activity is built, so the screen starts as
        // that user.
        UserCache.putUser(viewer);
        GroupActivity a = open(GroupActivity.class, "id", g);
        // The title gets its 的结伴 suffix from the loaded group, so callers can read the header as
        // soon as this returns.
        waitFor(() -> a.bar_title.getText().toString().endsWith("的结伴"));
        return a;
    }

    /** View {@code index} of the list's adapter (headers included), as the list draws it. */
    private static View row(android.widget.AdapterView<?> l, int index) { return l.getAdapter().getView(index, null, l); }

    private static String text(View parent, int id) { return ((TextView) parent.findViewById(id)).getText().toString(); }

    /**
     * The group list's first adapter position is its header, holding the group details, the
     * discussion preview and the application count. It is built afresh, so it shows whatever has
     * loaded so far.
     */
    private static View header(GroupActivity a) { return row(a.findViewById(R.id.listView), 0); }

    /**
     * The count leaves out headers and footers. It is -1 while the list has no adapter, so a wait
     * for 0 rows cannot pass before the first load.
     */
    private static int rows(ListView l) { return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount(); }

    private static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    /**
     * Taps a view inside the latest dialog, usually its confirm button R.id.btn_yes.
     */
    private static void click(int id) { dialog().findViewById(id).performClick(); }

    private static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /**
     * Takes the next intent the activity started off Robolectric's queue, so each call returns the
     * following one, and null when none is left.
     */
    private static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    /** The user's flick to the end of a list: it shows its last row (the list reports it), then comes to rest. */
    private static void scrollToEnd(AbsListView l) throws Exception {
        // Jumping to the last adapter position makes the list report that it reached its end. The
        // idle call runs the layout and callbacks this queues.
        l.setSelection(l.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        // The list's own scroll listener is fetched by reflection and told that scrolling stopped,
        // as at the end of a real fling. Load-more code that waits for the idle state then starts
        // the next page.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(l)).onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Runs the main looper 2.5 seconds ahead, so delayed posts such as the next page's load
        // run before the test continues.
        ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** A finger drawn upwards over the list, more than half a card. */
    private static void swipeUp(View l) {
        long t = android.os.SystemClock.uptimeMillis();
        // Only a down at y 400 and an up at y 20 are sent, 50 ms apart with no moves between,
        // which the list sees as a 380 px upward swipe.
        l.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 400, 0));
        l.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 100, 20, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The menu a row shows when swiped left: its first item. */
    private static TextView menu(ListView l, int index) {
        // A swiped row is a ViewGroup whose second child holds the menu. The first item is removal
        // for the publisher in g8, and reporting in r5 once the group has started.
        return (TextView) ((ViewGroup) ((ViewGroup) row(l, index)).getChildAt(1)).getChildAt(0);
    }

    /** Group screen's top-right menu: opens it, checks its one item and taps it. */
    private static void pick(GroupActivity a, String item) {
        a.bar_right.performClick();
        // The menu is the latest popup window, a SelectPopwindow. Its item text is checked before
        // the click, so the test fails if the menu offers something else.
        ListView pop = ((SelectPopwindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).pop_listView;
        assertEquals(item, pop.getAdapter().getItem(0));
        pop.performItemClick(row(pop, 0), 0, 0);
    }

    // ---- one test per job ----

    @Test
    public void g1ViewGroupWithDiscussionAndPagedFun() throws Exception {
        User pub = newUser("阿飞"), m = newUser("小林"), me = newUser("路人");
        String g = group(pub, 3, 4);
        join(m, pub, g);
        call("companion_discuss/save.htm", "accessToken", pub.getAccessToken(), "companionId", g, "content", "九点山顶集合");
        // The clock moves to 01:00 the day after the group's 09:00 start, so the header reads it
        // as finished. The member then saves 11 fun posts, one more than the first page of 10.
        long shift = at(4, 1);
        try {
            for (int i = 0; i < 11; i++)
                call("fun_activity/save.htm", "accessToken", m.getAccessToken(), "type", "fun", "companionId", g, "projectId", "101",
                        "isSynchronous", "n", "photoWall", "hupeng/fun" + i + ".jpg", "remark", "第" + i + "张");
            GroupActivity a = view(me, g);
            ListView l = a.findViewById(R.id.listView);
            View h = header(a);
            // Waits for both the first page of 10 fun rows and the single discussion item in the
            // header, since the two loads arrive separately.
            waitFor(() -> rows(l) == 10 && ((ViewGroup) h.findViewById(R.id.layout_discuss_content)).getChildCount() == 1);
            assertEquals("飞越西湖·滑翔伞体验", text(h, R.id.tv_actName));
            assertEquals("一起飞", text(h, R.id.tv_content));
            assertEquals("已完成", text(h, R.id.tv_actState));
            // The count covers the publisher and the one approved member.
            assertEquals("2人   ", text(h, R.id.tv_num));
            assertEquals("九点山顶集合", text(h.findViewById(R.id.layout_discuss_content), R.id.tv_content));
            // A visitor gets no top-right menu.
            assertEquals(View.GONE, a.bar_right.getVisibility());
            scrollToEnd(l);
            // Reaching the end loads the second page, which holds the one remaining post.
            waitFor(() -> rows(l) == 11);
            // Posts are listed newest first, so the earliest, 第0张, is the eleventh row after the
            // header.
            assertEquals("第0张", text(row(l, l.getHeaderViewsCount() + 10), R.id.tv_content));
            assertEquals(View.GONE, row(l, l.getHeaderViewsCount() + 9).findViewById(R.id.line).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.line).getVisibility()); // the title bar's divider
        } finally {
            server.advanceClock(-shift);
        }
    }

    @Test
    public void g2ApplyToJoin() {
        User pub = newUser("阿飞"), me = newUser("申请人");
        String g = group(pub, 5, 4);
        GroupActivity a = view(me, g);
        TextView button = a.findViewById(R.id.btn_invitation);
        // A visitor with no application sees the apply button. After the tap it changes to 已申请 in
        // place, without a reload.
        assertEquals("申请加入", button.getText().toString());
        button.performClick();
        waitFor(() -> "申请成功".equals(toast()));
        assertEquals("已申请", button.getText().toString());
        assertEquals("hasapply", details(me, g).getString("participateState"));
        // The publisher's newest notice is this application: type apply, with the group's id as
        // noticeId.
        JSONObject notice = call("message_notice/list.htm", "accessToken", pub.getAccessToken()).getJSONObject("data")
                .getJSONArray("messageNoticesList").getJSONObject(0);
        assertEquals("apply", notice.getString("noticeType"));
        assertEquals(g, notice.getString("noticeId"));
    }
    @Test
    public void g3AcceptOrRefuseAnInvitation() {
        User pub = newUser("阿飞"), yes = newUser("接受者"), no = newUser("拒绝者");
        String g = group(pub, 6, 4);
        // The publisher invites two users in one request, with their ids joined by ';'. Each then
        // sees the accept button and a refuse button on the group.
        call("companion_apply/apply.htm", "accessToken", pub.getAccessToken(), "type", "publishinvitation", "companionId", g,
                "applyUserId", yes.getId() + ";" + no.getId());
        GroupActivity a = view(yes, g);
        TextView button = a.findViewById(R.id.btn_invitation);
        assertEquals("接受邀请", button.getText().toString());
        button.performClick();
        waitFor(() -> "已加入玩聚小组".equals(toast()));
        // After accepting, the button turns into the member's invite-friends action.
        waitFor(() -> "邀请朋友".equals(button.getText().toString()));
        assertEquals("hasparticipate", details(yes, g).getString("participateState"));
        GroupActivity b = view(no, g);
        assertEquals(View.VISIBLE, b.findViewById(R.id.btn_refuse).getVisibility());
        b.findViewById(R.id.btn_refuse).performClick();
        waitFor(() -> "已拒绝加入".equals(toast()));
        // Refusing leaves the invitee a tourist on the backend.
        assertEquals("tourist", details(no, g).getString("participateState"));
    }

    @Test
    public void g4InviteFriends() {
        User pub = newUser("阿飞"), f1 = newUser("好友一"), f2 = newUser("好友二");
        // Both users must be the publisher's friends to be listed for inviting. f2 joins first, so
        // the second row reads 已邀请.
        befriend(f1, pub);
        befriend(f2, pub);
        String g = group(pub, 7, 4);
        join(f2, pub, g);
        GroupActivity a = view(pub, g);
        a.findViewById(R.id.btn_invitation).performClick();
        click(R.id.btn_friends);
        Intent intent = next(a);
        // The invite dialog's friends button opens the friend list with invitation=publisher.
        assertEquals("publisher", intent.getStringExtra("invitation"));
        Activity list = open(intent, InvitationFriendsListActivity.class);
        ListView l = list.findViewById(R.id.listView);
        waitFor(() -> rows(l) == 2);
        assertEquals("已邀请", text(row(l, 1), R.id.tv_state));
        list.findViewById(R.id.btn_submit).performClick();
        // Submitting with nothing ticked only toasts.
        assertEquals("请选择好友", toast());
        row(l, 0).performClick();
        assertTrue(((CheckBox) row(l, 0).findViewById(R.id.checkBox)).isChecked()); // a row bound again keeps its tick
        list.findViewById(R.id.btn_submit).performClick();
        // After sending, the ticked row shows its state label, and f1 is marked as invited on the
        // backend.
        waitFor(() -> row(l, 0).findViewById(R.id.tv_state).getVisibility() == View.VISIBLE);
        assertEquals("publisherinvitation", details(f1, g).getString("participateState"));
    }

    @Test
    public void g5InviteSystemRecommendedUsersToTheEnd() {
        User pub = newUser("阿飞"), w1 = newUser("想去一"), w2 = newUser("想去二");
        // Both users mark project 101 as wanted; they are the two users the system screen lists
        // for this group.
        for (User w : new User[]{w1, w2}) call("want_go/save.htm", "accessToken", w.getAccessToken(), "projectId", "101");
        String g = group(pub, 8, 4);
        GroupActivity a = view(pub, g);
        a.findViewById(R.id.btn_invitation).performClick();
        click(R.id.btn_system);
        Intent intent = next(a);
        Activity s = open(intent, SystemFriendActivity.class);
        ListView l = s.findViewById(R.id.listView);
        waitFor(() -> rows(l) == 2);
        assertEquals("想去一", text(row(l, 0), R.id.nickname));
        // One upward swipe moves past the first card, so the second user's invite button is the
        // one tapped.
        swipeUp(l);
        row(l, 1).findViewById(R.id.invitation).performClick();
        waitFor(() -> "邀请成功".equals(toast()));
        assertEquals("publisherinvitation", details(w2, g).getString("participateState"));
        // Selecting past the last card and swiping again reaches the end. After the delayed work
        // the end hint shows.
        l.setSelection(2);
        ShadowLooper.idleMainLooper();
        swipeUp(l);
        ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
        waitFor(() -> s.findViewById(R.id.hint).getVisibility() == View.VISIBLE);
        // Seen (marked read) and invited users are not recommended again: the next visit ends at once ("20003").
        Activity again = open(intent, SystemFriendActivity.class);
        waitFor(() -> again.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(again.findViewById(R.id.listView)));
    }

    @Test
    public void g6HandleJoinApplications() {
        User pub = newUser("阿飞"), ok = newUser("通过者"), no = newUser("被拒者");
        String g = group(pub, 9, 4);
        // The second applicant is listed first in the apply list, so the list is newest first.
        apply(no, g);
        apply(ok, g);
        GroupActivity a = view(pub, g);
        View h = header(a);
        // The publisher's header counts both pending applications. Tapping it opens the apply
        // list, whose intent is kept to return a result later.
        assertEquals("2", text(h, R.id.tv_applyNum));
        h.findViewById(R.id.layoutView).performClick();
        Intent back = next(a);
        Activity list = open(back, ApplyListActivity.class);
        ListView l = list.findViewById(R.id.listView);
        waitFor(() -> rows(l) == 2);
        assertEquals("通过者", text(row(l, 0), R.id.tv_userName));
        row(l, 0).findViewById(R.id.btn_yes).performClick();
        waitFor(() -> "已通过申请".equals(text(row(l, 0), R.id.tv_applyResult)));
        row(l, 1).findViewById(R.id.btn_no).performClick();
        // Refusing asks for confirmation with the applicant's name in the dialog; approving does
        // not.
        assertEquals("确认拒绝 被拒者 的申请?", text(dialog().getWindow().getDecorView(), R.id.tv_content));
        click(R.id.btn_yes);
        waitFor(() -> "已拒绝申请".equals(text(row(l, 1), R.id.tv_applyResult)));
        assertEquals("hasparticipate", details(ok, g).getString("participateState"));
        assertEquals("tourist", details(no, g).getString("participateState"));
        assertEquals("applyreply", call("message_notice/list.htm", "accessToken", ok.getAccessToken()).getJSONObject("data")
                .getJSONArray("messageNoticesList").getJSONObject(0).getString("noticeType"));
        ListView gl = a.findViewById(R.id.listView);
        View fun = row(gl, 1);
        // Passing RESULT_OK back to the group screen makes it reload the group.
        shadowOf(a).receiveResult(back, Activity.RESULT_OK, null); // back from the list: the group reloads
        waitFor(() -> row(gl, 1) != fun);
        // After the reload the header lists the one approved member.
        assertEquals(1, ((ViewGroup) h.findViewById(R.id.layout_addView)).getChildCount());
    }

    @Test
    public void aReusedApplicantRowWithoutAvatarDropsTheLastOne() {
        User pub = newUser("阿飞"), face = newUser("有头像");
        String g = group(pub, 27, 4), mobile = "13800000027";
        // One applicant gets an avatar through a profile update. The other registers by SMS code
        // and applies with the token that register returns, so it has none.
        call("user/register_update.htm", "accessToken", face.getAccessToken(), "avatarUrl", "catalogue/face.jpg", "nickName", "有头像", "sex", "male");
        call("account/send_sms.htm", "mobileNo", mobile, "type", "register");
        String bare = call("account/register.htm", "mobileNo", mobile, "checkCode", StubServer.lastCode(mobile), "password", "password1", "step", "2").getString("data");
        call("companion_apply/apply.htm", "accessToken", bare, "type", "apply", "companionId", g); // signed up, no avatar yet
        apply(face, g);
        UserCache.putUser(pub);
        // The avatar applicant applied later, so it is the first row.
        ListView l = open(ApplyListActivity.class, "companionId", g).findViewById(R.id.listView);
        waitFor(() -> rows(l) == 2);
        View r = row(l, 0);
        ImageView avatar = r.findViewById(R.id.img_userAvg);
        waitFor(() -> avatar.getDrawable() != null);
        // Binding the applicant without an avatar into the first row's view must clear the image
        // left from the earlier binding; the wait checks that.
        l.getAdapter().getView(1, r, l);
        waitFor(() -> avatar.getDrawable() == null);
    }

    @Test
    public void g7ViewMembers() {
        User pub = newUser("阿飞"), m = newUser("小林");
        // The signature is set first so the member list has one to show.
        call("user/update_signature.htm", "accessToken", m.getAccessToken(), "signature", "爱飞的人");
        String g = group(pub, 10, 4);
        join(m, pub, g);
        // A member, not the publisher, opens the member list from the header.
        GroupActivity a = view(m, g);
        header(a).findViewById(R.id.layout_group).performClick();
        Activity my = open(next(a), MyGroupActivity.class);
        ListView l = my.findViewById(R.id.listView);
        waitFor(() -> rows(l) == 1);
        // The sponsor is shown above the list, not as one of its rows.
        assertEquals("阿飞", text(my.getWindow().getDecorView(), R.id.tv_sponsor));
        assertEquals("小林", text(row(l, 0), R.id.tv_userName));
        assertEquals("爱飞的人", text(row(l, 0), R.id.tv_signature));
        row(l, 0).findViewById(R.id.img_userAvg).performClick();
        // Tapping a member's avatar opens that member's profile, passing userId.
        assertEquals(m.getId(), next(my).getStringExtra("userId"));
        Activity gone = open(MyGroupActivity.class, "companionId", "0"); // a group that no longer exists
        waitFor(() -> "该结伴不存在".equals(toast()));
        // With no group loaded, tapping the sponsor avatar starts nothing.
        gone.findViewById(R.id.img_sponsor).performClick();
        assertNull(next(gone));
    }

    @Test
    public void g8RemoveAMember() {
        User pub = newUser("阿飞"), m = newUser("小林");
        String g = group(pub, 11, 4);
        join(m, pub, g);
        UserCache.putUser(pub);
        Activity my = open(MyGroupActivity.class, "companionId", g);
        ListView l = my.findViewById(R.id.listView);
        waitFor(() -> rows(l) == 1);
        // On the publisher's member list, swiping a member offers removal. Confirming empties the
        // list and turns the member back into a tourist.
        TextView remove = menu(l, 0);
        assertEquals("移除", remove.getText().toString());
        remove.performClick();
        assertEquals("确定将 小林 移除玩聚小组吗?", text(dialog().getWindow().getDecorView(), R.id.tv_content));
        click(R.id.btn_yes);
        waitFor(() -> rows(l) == 0);
        assertEquals("tourist", details(m, g).getString("participateState"));
    }

    @Test
    public void g9LeaveAGroup() {
        User pub = newUser("阿飞"), m = newUser("小林");
        String g = group(pub, 12, 4);
        join(m, pub, g);
        GroupActivity a = view(m, g);
        // The group is still ahead on day 12, and the member's top-right menu holds a single item,
        // leaving.
        pick(a, "退出小组");
        click(R.id.btn_yes);
        waitFor(() -> "已退出该小组".equals(toast()));
        waitFor(() -> "申请加入".equals(((TextView) a.findViewById(R.id.btn_invitation)).getText().toString()));
        assertEquals("tourist", details(m, g).getString("participateState"));
    }

    @Test
    public void g10DeleteAFinishedGroupDropsItsPage() {
        User pub = newUser("阿飞"), m = newUser("小林");
        String g = group(pub, 13, 4);
        join(m, pub, g);
        // 01:00 on day 14 is after the group's day-13 start. Deleting before the end is refused,
        // as leavingDeletingAndFunFollowTheGroupsState shows.
        long shift = at(14, 1);
        try {
            UserCache.putUser(m);
            Activity mine = open(MyCompanionActivity.class, "userId", m.getId(), "title", "我的结伴");
            ViewGroup pager = mine.findViewById(R.id.viewPager);
            waitFor(() -> pager.getChildCount() == 2);
            pager.getChildAt(0).performClick();
            Intent intent = next(mine);
            // The pager passes the tapped page's position as index.
            assertEquals("0", intent.getStringExtra("index"));
            GroupActivity a = open(intent, GroupActivity.class);
            waitFor(() -> a.bar_right.getVisibility() == View.VISIBLE);
            pick(a, "删除小组");
            click(R.id.btn_yes);
            waitFor(() -> "删除成功".equals(toast()));
            // The group screen's own result intent is handed back to the list screen. It drops the
            // deleted group's page and, with no group left, shows its empty layout.
            shadowOf(mine).receiveResult(intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
            assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_null).getVisibility());
            assertEquals(0, call("companion/user_list.htm", "accessToken", m.getAccessToken()).getJSONArray("data").size());
        } finally {
            server.advanceClock(-shift);
        }
    }

    @Test
    public void g11To13ReadPostAndReplyInTheDiscussion() {
        User pub = newUser("阿飞"), m = newUser("小林");
        String g = group(pub, 15, 4);
        join(m, pub, g);
        for (int i = 0; i < 11; i++)
            call("companion_discuss/save.htm", "accessToken", pub.getAccessToken(), "companionId", g, "content", "话题" + i);
        GroupActivity a = view(m, g);
        header(a).findViewById(R.id.layout_discuss).performClick();
        Intent intent = next(a);
        assertEquals("hasparticipate", intent.getStringExtra("state"));
        Activity d = open(intent, DiscussActivity.class);
        ListView l = d.findViewById(R.id.listView);
        // All 11 items load at once, and the newest, 话题10, is first.
        waitFor(() -> rows(l) == 11);
        assertEquals("话题10", text(row(l, 0), R.id.tv_content));
        // G12: post
        ((TextView) d.findViewById(R.id.et_discuss)).setText("我带水");
        d.findViewById(R.id.btn_submit).performClick();
        // A post goes to the top, and the list grows to 12.
        waitFor(() -> rows(l) == 12 && "我带水".equals(text(row(l, 0), R.id.tv_content)));
        // G13: reply to the publisher's latest item
        row(l, 1).findViewById(R.id.img_apply).performClick();
        assertEquals("回复阿飞", ((TextView) d.findViewById(R.id.et_discuss)).getHint().toString());
        ((TextView) d.findViewById(R.id.et_discuss)).setText("好的");
        d.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> rows(l) == 13 && "好的".equals(text(row(l, 0), R.id.tv_content)));
        assertEquals("阿飞：话题10", text(row(l, 0), R.id.tv_toApply));
    }
    @Test
    public void g14PostAFunMomentWithPhotos() throws Exception {
        User pub = newUser("阿飞"), m = newUser("小林");
        String g = group(pub, 16, 4);
        join(m, pub, g);
        // 10:00 on day 16 is after the group's 09:00 start that day, so the fun-time entry opens
        // the post screen.
        long shift = at(16, 10);
        try {
            call("fun_activity/save.htm", "accessToken", pub.getAccessToken(), "type", "fun", "companionId", g, "projectId", "101",
                    "photoWall", "hupeng/first.jpg", "remark", "先到山顶");
            GroupActivity a = view(m, g);
            a.findViewById(R.id.layout_funtime).performClick();
            Intent intent = next(a);
            assertEquals("fun", intent.getStringExtra("type"));
            // The upload client is built once a run, by the first screen that uploads; the sign-up screen's names the
            // token address this backend serves (https, as FunTimeActivity's).
            OSSUpload.getUpload().init(RuntimeEnvironment.getApplication(), "https://api.app.example/common/alioss/distribute_token.htm");
            Activity f = open(intent, FunTimeActivity.class);
            // Publishing with no photo only toasts.
            f.findViewById(R.id.bar_right).performClick();
            assertEquals("请上传图片", toast());
            ViewGroup grid = f.findViewById(R.id.gridLayout);
            grid.getChildAt(0).performClick();
            Intent pick = next(f);
            // The first grid cell opens the photo picker with a limit of 9.
            assertEquals(9, pick.getIntExtra("SELECT_PHOTO_NUM", 0));
            File jpg = File.createTempFile("fun", ".jpg");
            Files.write(jpg.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            Photo photo = new Photo();
            photo.setPhotoPath(jpg.getPath());
            ArrayList<Photo> photos = new ArrayList<>();
            photos.add(photo);
            // The picker's result returns the temporary .jpg under PHOTOS. The grid's first cell
            // then becomes an upload view that uploads it.
            shadowOf(f).receiveResult(pick, Activity.RESULT_OK, new Intent(pick).putExtra("PHOTOS", photos));
            UploadImageView up = (UploadImageView) grid.getChildAt(0);
            // Publishing waits until the upload has finished and set an image address.
            waitFor(() -> !up.isUploading() && up.getImageUrl() != null);
            ((TextView) f.findViewById(R.id.et_content)).setText("山顶好风光");
            ((CheckBox) f.findViewById(R.id.ckbox)).setChecked(true);
            f.findViewById(R.id.bar_right).performClick();
            waitFor(() -> "发布成功".equals(toast()));
            JSONObject post = call("fun_activity/user_list.htm", "accessToken", m.getAccessToken(), "userId", m.getId(), "pageNum", "0")
                    .getJSONArray("data").getJSONObject(0);
            assertEquals("山顶好风光", post.getString("remark"));
            // The saved photo wall holds the uploaded image's full address under the hupeng
            // folder.
            assertTrue(post.getString("photoWall").startsWith("https://img.bucket.example//hupeng/"));
            // Handing the fun screen's result to the group screen reloads its fun list to two
            // posts, the new one first.
            shadowOf(a).receiveResult(intent, Activity.RESULT_OK, shadowOf(f).getResultIntent());
            ListView l = a.findViewById(R.id.listView);
            waitFor(() -> rows(l) == 2);
            assertEquals("山顶好风光", text(row(l, l.getHeaderViewsCount()), R.id.tv_content));
        } finally {
            server.advanceClock(-shift);
        }
    }

    @Test
    public void g15MyAndSomeonesGroups() {
        User pub = newUser("阿飞"), loner = newUser("独行侠");
        group(pub, 17, 4);
        UserCache.putUser(pub);
        Activity mine = open(MyCompanionActivity.class, "userId", pub.getId(), "title", "我的结伴");
        ViewGroup pager = mine.findViewById(R.id.viewPager);
        // The publisher's only group fills the first page of the pager.
        waitFor(() -> pager.getChildCount() == 2);
        assertEquals("飞越西湖·滑翔伞体验", text(pager.getChildAt(0), R.id.tv_title));
        assertEquals("一起飞", text(pager.getChildAt(0), R.id.tv_content));
        Activity his = open(MyCompanionActivity.class, "userId", loner.getId(), "title", "TA的结伴");
        waitFor(() -> his.findViewById(R.id.layout_null).getVisibility() == View.VISIBLE);
        // A user with no groups gets the empty layout and its text.
        assertEquals("这个家伙还没有结伴，快拉上他一起玩耍！", text(his.getWindow().getDecorView(), R.id.tv_null));
    }

    @Test
    public void g16TopNearbyGroupsAndNone() {
        User pub = newUser("阿飞"), m = newUser("同行");
        // Four groups of the same project: the member's group on day 24, two more on days 25 and
        // 26, and g on day 18, which the list shows first.
        join(m, pub, group(pub, 24, 4));
        group(pub, 25, 4);
        group(pub, 26, 4);
        String g = group(pub, 18, 4);
        UserCache.putUser(newUser("看榜人"));
        // The location is set on the application object before the top screen opens, and the list
        // is loaded for it.
        BaseApplication.getInstance().longitude = "120.15";
        BaseApplication.getInstance().latitude = "30.28";
        Activity top = open(TopActivity.class);
        ListView l = top.findViewById(R.id.listView);
        waitFor(() -> rows(l) > 0);
        View first = row(l, 0);
        assertEquals("飞越西湖·滑翔伞体验", text(first, R.id.tv_actName));
        // A group for 4 with only its publisher has 3 places left.
        assertEquals("还可以加入 3 人 ", text(first, R.id.tv_rest));
        assertEquals("阿飞", text(first, R.id.tv_nickName));
        l.performItemClick(first, 0, 0);
        assertEquals(g, next(top).getStringExtra("id"));
        row(l, 3);
        assertEquals(0, ((GridView) first.findViewById(R.id.gridView)).getAdapter().getCount()); // row 0's own members: none yet
        View fourth = l.getAdapter().getView(3, first, l); // row 0's view reused for row 3
        // The reused view shows row 3's rank, 4.
        assertEquals(View.VISIBLE, fourth.findViewById(R.id.tv_topNum).getVisibility());
        assertEquals("4", text(fourth, R.id.tv_topNum));
        // On day 40 every group made here is over, and the screen only toasts that there is nobody
        // nearby.
        long shift = at(40, 1);
        try {
            open(TopActivity.class);
            waitFor(() -> "附近的人都太宅啦，竟然都不结伴玩耍！".equals(toast()));
        } finally {
            server.advanceClock(-shift);
        }
    }

    @Test
    public void r5ReportAGroupMember() {
        User pub = newUser("阿飞"), m = newUser("捣蛋鬼");
        String g = group(pub, 19, 4);
        join(m, pub, g);
        // 10:00 on day 19 is after the group's start, and the member's row then offers reporting.
        long shift = at(19, 10);
        try {
            UserCache.putUser(pub);
            Activity my = open(MyGroupActivity.class, "companionId", g);
            ListView l = my.findViewById(R.id.listView);
            waitFor(() -> rows(l) == 1);
            TextView report = menu(l, 0);
            assertEquals("举报", report.getText().toString());
            report.performClick();
            ListView reasons = dialog().findViewById(R.id.listView);
            waitFor(() -> rows(reasons) == 4);
            // Confirming with no reason ticked only toasts, so the dialog is opened again.
            click(R.id.btn_yes);
            assertEquals("请选择举报内容", toast());
            menu(l, 0).performClick();
            ListView again = dialog().findViewById(R.id.listView);
            waitFor(() -> rows(again) == 4);
            assertEquals("活动迟到", text(row(again, 0), R.id.tv_content));
            row(again, 0).findViewById(R.id.checkBox).performClick();
            ((CheckBox) ((ViewGroup) again.getParent()).getChildAt(2)).setChecked(true);
            click(R.id.btn_yes);
            waitFor(() -> "已发送举报信息并拉黑对方".equals(toast()));
            assertEquals(m.getId(), call("friends/list.htm", "accessToken", pub.getAccessToken(), "type", "blacklist")
                    .getJSONObject("data").getJSONArray("userList").getJSONObject(0).getString("id"));
        } finally {
            server.advanceClock(-shift);
        }
    }

    @Test
    public void sh2ShareAGroup() {
        User pub = newUser("阿飞");
        GroupActivity a = view(newUser("分享者"), group(pub, 20, 4));
        a.findViewById(R.id.img_right).performClick();
        GridView targets = dialog().findViewById(R.id.gridView);
        // The share dialog's third target is tapped, and the test expects it to report success.
        targets.performItemClick(row(targets, 2), 2, 2);
        waitFor(() -> "分享成功".equals(toast()));
    }
    // ---- the rules these jobs rest on ----

    @Test
    public void applyingTwiceAndAFullGroup() {
        User pub = newUser("阿飞"), a1 = newUser("先到"), a2 = newUser("后到"), late = newUser("迟来");
        // Two places: the publisher plus one member, so the second approval is refused.
        String g = group(pub, 21, 2);
        apply(a2, g);
        apply(a1, g);
        // A second application from the same user is refused with an error message.
        assertEquals("你已申请过了，请等待发起者审核", apply(a1, g).getString("errorMsg"));
        UserCache.putUser(pub);
        Activity list = open(ApplyListActivity.class, "companionId", g);
        ListView l = list.findViewById(R.id.listView);
        waitFor(() -> rows(l) == 2);
        // While places are free, the apply list shows no extra header view.
        assertEquals(0, ((ViewGroup) list.findViewById(R.id.layout_addView)).getChildCount());
        row(l, 0).findViewById(R.id.btn_yes).performClick();
        waitFor(() -> "已通过申请".equals(text(row(l, 0), R.id.tv_applyResult)));
        row(l, 1).findViewById(R.id.btn_yes).performClick();
        waitFor(() -> "小组人员已满".equals(toast()));
        // Opened again once the group is full, the list adds a header view and shows the
        // full-group dialog.
        Activity full = open(ApplyListActivity.class, "companionId", g);
        waitFor(() -> ((ViewGroup) full.findViewById(R.id.layout_addView)).getChildCount() == 1);
        assertEquals("您的小组人员已满，无法进行操作。", text(dialog().getWindow().getDecorView(), R.id.tv_content));
        GroupActivity a = view(late, g);
        // A visitor applying to the full group gets the same full-group toast.
        a.findViewById(R.id.btn_invitation).performClick();
        waitFor(() -> "小组人员已满".equals(toast()));
    }

    @Test
    public void leavingDeletingAndFunFollowTheGroupsState() {
        User pub = newUser("阿飞"), m = newUser("小林"), me = newUser("路人");
        String g = group(pub, 22, 4);
        join(m, pub, g);
        // The backend refuses to close the group before the activity has ended.
        assertEquals("活动未结束，无法删除小组", call("companion_message/close.htm", "accessToken", m.getAccessToken(), "companionId", g).getString("errorMsg"));
        // Before the start, a member tapping fun time gets a not-started dialog and a visitor gets
        // a not-joined one.
        view(m, g).findViewById(R.id.layout_funtime).performClick();
        assertTrue(text(dialog().getWindow().getDecorView(), R.id.tv_content).startsWith("您的结伴活动还未开始"));
        view(me, g).findViewById(R.id.layout_funtime).performClick();
        assertTrue(text(dialog().getWindow().getDecorView(), R.id.tv_content).startsWith("您还没有加入该小组"));
        long shift = at(22, 10);
        try {
            // At 10:00 on day 22 the group has started: the member's menu is hidden and the
            // backend refuses to let them leave.
            assertEquals(View.GONE, view(m, g).bar_right.getVisibility());
            assertEquals("活动已开始，无法变更小组成员", call("companion_message/update.htm", "accessToken", m.getAccessToken(),
                    "companionId", g, "state", "exit").getString("errorMsg"));
        } finally {
            server.advanceClock(-shift);
        }
    }

    @Test
    public void onlyMembersPostToTheDiscussion() {
        User pub = newUser("阿飞"), me = newUser("路人");
        String g = group(pub, 23, 4);
        UserCache.putUser(me);
        Activity d = open(DiscussActivity.class, "companionId", g, "state", "tourist");
        // A tourist's screen hides the input area. A tap on submit still only toasts, and the
        // backend refuses the same post.
        assertEquals(View.GONE, d.findViewById(R.id.layout_discuss).getVisibility());
        ((TextView) d.findViewById(R.id.et_discuss)).setText("我也去");
        d.findViewById(R.id.btn_submit).performClick();
        assertEquals("您还没有加入该活动小组", toast());
        assertEquals("您还没有加入该活动小组", call("companion_discuss/save.htm", "accessToken", me.getAccessToken(),
                "companionId", g, "content", "我也去").getString("errorMsg"));
        UserCache.putUser(pub);
        Activity p = open(DiscussActivity.class, "companionId", g, "state", "publisher");
        // The publisher submitting empty text gets the empty-content toast.
        p.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入讨论内容", toast());
    }
}
