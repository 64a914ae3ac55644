/*
 * Drives the app's main screen, its drawer and the city pickers through Robolectric against the
 * server that ServerBacked provides, with one test per user-facing job and a few tests for edge
 * rules. Each test logs in or creates a user and starts MainActivity, either through open, which
 * does not wait, or through home, which waits until the project intro list has items. Tests then
 * click views, idle the main looper with later, and read back toasts, started intents, shown
 * dialogs and server state through call. publish and toGroupStart build server fixtures, and the
 * static offset ahead carries every clock jump so that later date math in the class matches the
 * server clock.
 */
package com.pelvivel.chenming.hupeng;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldetec.android.geek.cache.StringCache;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.control.MainActivity;
import com.pelvivel.chenming.hupeng.control.ServiceActivity;
import com.pelvivel.chenming.hupeng.control.WebViewActivity;
import com.pelvivel.chenming.hupeng.control.friends.GoodFriendsActivity;
import com.pelvivel.chenming.hupeng.control.group.CalendarActivity;
import com.pelvivel.chenming.hupeng.control.group.GroupActivity;
import com.pelvivel.chenming.hupeng.control.group.MyCompanionActivity;
import com.pelvivel.chenming.hupeng.control.group.NewActivity;
import com.pelvivel.chenming.hupeng.control.group.NewDetailActivity;
import com.pelvivel.chenming.hupeng.control.order.OrdersAtivity;
import com.pelvivel.chenming.hupeng.control.order.TopActivity;
import com.pelvivel.chenming.hupeng.control.settting.SettingActivity;
import com.pelvivel.chenming.hupeng.control.user.CityActivity;
import com.pelvivel.chenming.hupeng.control.user.CityListActivity;
import com.pelvivel.chenming.hupeng.control.user.MessageListActivity;
import com.pelvivel.chenming.hupeng.control.user.UserInfoActivity;
import com.pelvivel.chenming.hupeng.dialog.CancelDialog;
import com.pelvivel.chenming.hupeng.dialog.GroupRemindDialog;
import com.pelvivel.chenming.hupeng.dialog.NewActRemindDialog;
import com.pelvivel.chenming.hupeng.dialog.ShareDialog;
import com.pelvivel.chenming.hupeng.entity.User;
import com.pelvivel.chenming.hupeng.view.DrawerViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and its drawer (jobs H1-H14, A10, I1/I2/I5/I6, SH1, L1/L2), started as the login starts it. */
public class MainScreenTest extends ServerBacked {
    /** How far the server clock has been moved forward in this class. */
    private static long ahead;

    /**
     * Runs the full setup lifecycle with an empty Intent and returns at once, before any network
     * result has arrived, so callers that need loaded data must wait themselves.
     */
    private static ActivityController<MainActivity> open() {
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
    }

    /** Starts the main screen and waits for the home batch and the first project's detail. */
    private static MainActivity home() {
        MainActivity main = open().get();
        // The intro list is filled from the project detail, so a non-zero count means the home
        // batch and the first project's detail have both arrived.
        waitFor(() -> intro(main) > 0);
        return main;
    }

    private static int intro(Activity main) {
        return ((RecyclerView) main.findViewById(R.id.listView_intro)).getAdapter().getItemCount();
    }

    private static int pages(Activity main) {
        // One pager page per loaded project; when locating fails the pager holds a single failed
        // page, so a count of 1 there is not one project.
        return ((DrawerViewPager) main.findViewById(R.id.drawer_vp)).getAdapter().getCount();
    }

    private static void later(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then, so delayed posts
        // such as the back-press window or the picker's two-second wait fire without real
        // sleeping.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String started(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each started intent can be read
        // only once.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        // Returns the first dialog of the type that is still showing, or null; tests assert null
        // to prove that a tap opened no dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return type.cast(d);
        return null;
    }

    private static int icon(ImageView v) {
        // The resource id the drawable was inflated from, which lets tests compare an icon
        // directly with an R.mipmap id.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The user's finger drags the home pager from right to left. */
    private static void swipeLeft(View vp) {
        // All four events share this down time and are spaced 10 ms apart, so the drag covers most
        // of the width in 30 ms.
        long t = SystemClock.uptimeMillis();
        float w = vp.getWidth(), y = vp.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // With a width of 1000 the finger goes 900, 600, 200, 100 at half height, right to left,
        // which asks the pager to move forward.
        float[] xs = {w * 0.9f, w * 0.6f, w * 0.2f, w * 0.1f};
        for (int i = 0; i < actions.length; i++) vp.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], y, 0));
    }

    private static String get(String url) throws Exception {
        // Reads the whole response and decodes it as UTF-8 so the Chinese text on the page can be
        // matched; try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** u books, pays and publishes a group on project 101 for tomorrow 09:00 (server time); returns the group id. */
    private static String publish(User u) {
        // Tomorrow in server time: real time plus ahead plus one day, formatted as yyyyMMdd, which
        // forms the middle of the inventory id "101-<day>-0900".
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + ahead + 86400000L));
        // The order call returns the order number in data; the stub payment notice then marks that
        // order paid before companion/save publishes it, keeping the book, pay, publish order.
        String order = call("order/order.htm", "accessToken", u.getAccessToken(), "projectId", "101", "specificationsId", "1012",
                "inventoryId", "101-" + day + "-0900").getString("data");
        call("stub/pay_notify.htm", "orderNo", order);
        return call("companion/save.htm", "accessToken", u.getAccessToken(), "orderId", order, "type", "companion").getString("data");
    }

    /** Moves the server clock to one hour after tomorrow 09:00, when the groups published just before are under way. */
    private static void toGroupStart() throws Exception {
        long now = System.currentTimeMillis() + ahead;
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        // Formatting tomorrow as yyyyMMdd and parsing it back drops the time of day, giving local
        // midnight; adding 10 hours gives 10:00, one hour after the 09:00 slot that publish books.
        long start = f.parse(f.format(new Date(now + 86400000L))).getTime() + 10 * 3600_000L;
        server.advanceClock(start - now);
        // Recording the jump in ahead keeps publish and the calendar test computing "tomorrow"
        // from the moved server clock, and nothing in this class resets it.
        ahead += start - now;
    }

    // ---- one test per job ------------------------------------------------------------------------

    @Test
    public void h1LocatesAndLoadsTheHome() {
        // logIn is expected to leave a cached user, since MainActivity is started afterwards and
        // reads account data.
        logIn("Ann");
        MainActivity main = home();
        assertEquals(2, pages(main)); // 杭州 is nearest to the default fix: its projects 101 and 102
        assertEquals("101", BaseApplication.getInstance().projectId);
        assertEquals("杭州市", BaseApplication.getInstance().address);
        assertEquals("120.15515", BaseApplication.getInstance().longitude);
    }

    @Test
    public void h2SwipingPastTheLastPageLoadsTheNextBatch() {
        logIn("Bob");
        MainActivity main = home();
        DrawerViewPager vp = main.findViewById(R.id.drawer_vp);
        // Index 1 is the last of the two first-batch pages, so the swipe below goes past the end
        // and asks for the next batch.
        vp.setCurrentItem(1);
        swipeLeft(vp);
        waitFor(() -> pages(main) == 3);
        assertEquals("切换到北京", toast());
        // After the batch arrives the pager moves onto the new page, index 2, and the app's
        // current project follows it.
        assertEquals(2, vp.getCurrentItem());
        assertEquals("301", BaseApplication.getInstance().projectId);
    }

    @Test
    public void h3ShowsTheProjectDetail() {
        // Publishing first makes sure project 101 has at least one group, so the group list cannot
        // be empty and the server detail must carry this group id.
        String group = publish(newUser("Host3"));
        logIn("Cat");
        MainActivity main = home();
        assertEquals(3, intro(main)); // three intro pictures of project 101
        assertEquals("杭州", ((TextView) main.findViewById(R.id.bar_right)).getText().toString());
        assertEquals(R.mipmap.ic_wish, icon(main.findViewById(R.id.img_wish_go)));
        ListView groups = main.findViewById(R.id.listView_group);
        assertTrue(groups.getAdapter().getCount() >= 1);
        assertTrue(call("project/details.htm", "accessToken", UserCache.getUser().getAccessToken(), "projectId", "101")
                .getJSONObject("data").getJSONArray("companionForm").toString().contains("\"cid\":\"" + group + "\""));
    }

    @Test
    public void h4ScrollingToTheBottomShowsTheFunMomentsTenAPage() throws Exception {
        User host = newUser("Host4");
        String group = publish(host);
        // Fun moments are saved after the clock jump, when the group is under way; the twelve
        // uploads fill one full page of ten and two more.
        toGroupStart();
        for (int i = 0; i < 12; i++)
            call("fun_activity/save.htm", "accessToken", host.getAccessToken(), "type", "fun", "companionId", group,
                    "photoWall", "hupeng/fun" + i + ".jpg", "remark", "第" + i + "张");
        logIn("Dan");
        MainActivity main = home();
        DrawerViewPager fun = main.findViewById(R.id.viewPager);
        main.findViewById(R.id.b_elastic_layout).performClick(); // the strip at the bottom opens the detail
        later(500);
        waitFor(() -> fun.getAdapter().getCount() == 10);
        assertEquals(View.VISIBLE, fun.getVisibility());
        // Moving to index 9, the last of the first ten, makes the pager ask for the next page,
        // which brings the count to 12.
        fun.setCurrentItem(9);
        waitFor(() -> fun.getAdapter().getCount() == 12);
        fun.setCurrentItem(0);
        later(100);
        View page = null;
        // Searches the pager's current children by remark text rather than by position, because
        // child order does not follow adapter order; 第11张 is the twelfth upload, index 11.
        for (int i = 0; i < fun.getChildCount(); i++)
            if (((TextView) fun.getChildAt(i).findViewById(R.id.tv_remark)).getText().toString().equals("第11张")) page = fun.getChildAt(i);
        page.performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertTrue(preview.getStringExtra("photoWall").endsWith("hupeng/fun11.jpg"));
    }

    @Test
    public void h5SwitchingCityReloadsTheHome() {
        logIn("Eve");
        MainActivity main = home();
        main.findViewById(R.id.title).performClick();
        later(300);
        Intent pick = shadowOf(main).getNextStartedActivity();
        // The picker is built from the very intent the main screen started, so its extras match a
        // real start.
        CityActivity city = Robolectric.buildActivity(CityActivity.class, pick).setup().get();
        ViewGroup cards = city.findViewById(R.id.viewPager);
        waitFor(() -> cards.getChildCount() == 3);
        ImageView bg = city.findViewById(R.id.img_bg);
        waitFor(() -> bg.getDrawable() instanceof TransitionDrawable);
        View screen = city.getWindow().getDecorView();
        // Draws the whole window once into an off-screen bitmap so that the cards and the
        // background fade go through their drawing code before any tap.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        Intent back = null;
        // Taps cards in turn until the result names a city other than 杭州, the current one, so the
        // main screen is sure to be reloaded with a new city.
        for (int i = 0; i < cards.getChildCount() && (back == null || back.getStringExtra("city").equals("杭州")); i++) {
            cards.getChildAt(i).findViewById(R.id.img_city).performClick();
            back = shadowOf(city).getResultIntent();
        }
        assertTrue(city.isFinishing());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, back);
        // 三亚 loads project 201 and the only other city here loads 301, so the expected first
        // project follows from the chosen city.
        String pid = back.getStringExtra("city").equals("三亚") ? "201" : "301";
        waitFor(() -> pid.equals(BaseApplication.getInstance().projectId));
        assertEquals(back.getStringExtra("city"), ((TextView) main.findViewById(R.id.bar_right)).getText().toString());
    }

    @Test
    public void h6IWantToGoToggles() {
        User me = logIn("Fay");
        MainActivity main = home();
        ImageView wish = main.findViewById(R.id.img_wish_go);
        wish.performClick();
        // The first tap only shows the explanation; the wish is sent after its yes button, and the
        // user's isReadWishGo turns "y" so the explanation is skipped afterwards.
        CancelDialog notice = shown(CancelDialog.class); // the first time explains the wish first
        notice.btn_yes.performClick();
        waitFor(() -> "申请我想去成功".equals(toast()));
        assertEquals(R.mipmap.ic_wish_go_selelcted, icon(wish));
        assertEquals("y", UserCache.getUser().getIsReadWishGo());
        assertEquals("101", call("want_go/json_list.htm", "accessToken", me.getAccessToken()).getJSONArray("data").getJSONObject(0).getString("projectId"));
        wish.performClick(); // no notice any more: straight to the server, which takes the wish back
        waitFor(() -> "已取消我想去".equals(toast()));
        assertEquals(R.mipmap.ic_wish, icon(wish));
    }

    @Test
    public void h7TappingAGroupOpensIt() {
        String group = publish(newUser("Host7"));
        logIn("Gus");
        MainActivity main = home();
        ListView groups = main.findViewById(R.id.listView_group);
        // Because groups are listed in publishing order, the last row is the group published just
        // above, even when earlier tests added more.
        int last = groups.getAdapter().getCount() - 1; // groups are listed in the order they were published
        // performItemClick takes the view, the position and the id; the row id is passed as the
        // position.
        groups.performItemClick(null, last, last);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(group, open.getStringExtra("id"));
    }

    @Test
    public void h8ServiceDetailsPoliciesAndCalendar() throws Exception {
        logIn("Hal");
        MainActivity main = home();
        main.findViewById(R.id.layout_rule).performClick();
        ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup pictures = service.findViewById(R.id.layout_service);
        waitFor(() -> pictures.getChildCount() == 2); // project 101 has two content pictures
        service.findViewById(R.id.layout_exit).performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(service).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.protocol_webview)).getLastLoadedUrl();
        // Fetches the loaded page itself and checks the refund rule text, which proves the web
        // view got the policy page and not just some URL.
        assertTrue(get(url).contains("活动开始后不再受理退款"));
        service.findViewById(R.id.layout_calendar).performClick();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, shadowOf(service).getNextStartedActivity()).setup().get();
        GridView days = calendar.findViewById(R.id.gridView);
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + ahead + 86400000L));
        // When tomorrow falls in the next month, for example when today is the last day of a
        // month, the yyyy-MM prefixes differ and the calendar must be moved forward one month
        // first.
        if (!tomorrow.substring(0, 7).equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + ahead)).substring(0, 7)))
            calendar.findViewById(R.id.tv_next).performClick();
        // Polls until tomorrow's cell exists and its remaining-places label starts with 余;
        // returning false while the cell is missing keeps waiting for the calendar data.
        waitFor(() -> {
            for (int i = 0; i < days.getAdapter().getCount(); i++)
                if (tomorrow.equals(days.getAdapter().getItem(i)))
                    return ((TextView) days.getAdapter().getView(i, null, days).findViewById(R.id.tv_remained)).getText().toString().startsWith("余");
            return false;
        });
    }

    @Test
    public void h9DrawerRowsOpenTheirScreens() {
        User me = logIn("Ivy");
        MainActivity main = home();
        main.findViewById(R.id.bar_img).performClick();
        // rows and screens are parallel arrays: the row at each index must start the screen at the
        // same index.
        int[] rows = {R.id.left_top_layout, R.id.tv_top, R.id.tv_activity, R.id.tv_partner, R.id.layout_news, R.id.tv_order,
                R.id.layout_friends, R.id.tv_setting};
        Class<?>[] screens = {UserInfoActivity.class, TopActivity.class, NewActivity.class, MyCompanionActivity.class,
                MessageListActivity.class, OrdersAtivity.class, GoodFriendsActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // Idles 300 ms after each click so that a start posted with a delay has happened
            // before the intent is read.
            later(300);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the user-info row (0) and the my-companion row (3) are checked for the
            // logged-in user's id.
            if (i == 0 || i == 3) assertEquals(me.getId(), next.getStringExtra("userId"));
        }
    }

    @Test
    public void h10UnreadDots() {
        User me = logIn("Jo");
        String group = publish(me);
        // Opened without waiting so the other user's application arrives after the first unread
        // check and is seen only when the screen resumes.
        ActivityController<MainActivity> c = open();
        MainActivity main = c.get();
        User other = newUser("Kim");
        call("companion_apply/apply.htm", "accessToken", other.getAccessToken(), "companionId", group, "type", "apply");
        c.pause().resume(); // back on the screen: asked again
        waitFor(() -> main.findViewById(R.id.img_point).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.img_point2).getVisibility());
        call("friends_message/save.htm", "accessToken", other.getAccessToken(), "friendsId", me.getId(), "message", "hi");
        main.findViewById(R.id.layout_news).performClick(); // to the messages and back
        later(300);
        // Answering the messages screen with RESULT_OK returns control to the main screen, which
        // asks for unread counts again and shows the message dot and the head dot.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        waitFor(() -> main.findViewById(R.id.img_point2).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.head_point).getVisibility());
    }

    @Test
    public void h11ActivityReminderPopUp() throws Exception {
        User me = logIn("Lee");
        String group = publish(me);
        // The reminder concerns a group that is under way, so the clock must be past its start
        // before the main screen opens.
        toGroupStart();
        ActivityController<MainActivity> c = open();
        waitFor(() -> shown(GroupRemindDialog.class) != null);
        GroupRemindDialog remind = shown(GroupRemindDialog.class);
        Button yes = remind.findViewById(R.id.btn_yes);
        assertEquals("现在上传", yes.getText().toString());
        yes.performClick();
        waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
        Intent open = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(GroupActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(group, open.getStringExtra("id"));
        // After the reminder is acted on, the server marks the alert as read, so it will not pop
        // up again.
        assertEquals("y", call("activity_alert/list.htm", "accessToken", me.getAccessToken()).getJSONArray("data").getJSONObject(0).getString("isRead"));
    }

    @Test
    public void h12NewActivityPopUp() {
        User me = logIn("Max");
        ActivityController<MainActivity> c = open();
        waitFor(() -> shown(NewActRemindDialog.class) != null);
        shown(NewActRemindDialog.class).findViewById(R.id.img_pic).performClick();
        waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
        Intent detail = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(NewDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping the picture opens the detail of news id "1", after which the server's pop-up
        // list answers with its no-data message, so the pop-up is not offered twice.
        assertEquals("1", detail.getStringExtra("id"));
        assertEquals("暂无数据", call("message_management/bounced_list.htm", "accessToken", me.getAccessToken()).getString("errorMsg"));
    }

    @Test
    public void h13FirstUseGuide() {
        logIn("Ned");
        MainActivity main = home();
        waitFor(() -> main.findViewById(R.id.guide_layout).getVisibility() == View.VISIBLE);
        for (int i = 0; i < 3; i++) {
            // Each pass takes the newest popup, which is the next guide step after the previous
            // one closed, so the three steps are checked in order.
            PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(guide.isShowing());
            guide.getContentView().findViewById(R.id.mainLayout).performClick();
            assertFalse(guide.isShowing());
        }
        // A second start of the main screen for the same user must keep the guide layout gone and
        // open no new guide popup.
        MainActivity again = home(); // the second start shows neither
        PopupWindow last = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(() -> again.findViewById(R.id.guide_layout).getVisibility() == View.GONE);
        assertFalse(last.isShowing());
    }

    @Test
    public void h14LoadsAndCachesTheAccountSettings() {
        User me = logIn("Oz");
        // The setting is changed on the server before the screen starts, so the cached value can
        // only come from the main screen's own load.
        call("user_equipment/update.htm", "accessToken", me.getAccessToken(), "isChat", "n");
        home();
        waitFor(() -> UserCache.getNotification() != null);
        assertEquals("n", UserCache.getNotification().getIsChat());
        assertEquals("y", UserCache.getNotification().getMainSwitch());
    }

    @Test
    public void a10BackTwiceLeaves() {
        logIn("Pam");
        MainActivity main = home();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", toast());
        // 2100 ms is chosen to pass the exit window, so the next press counts as a first press
        // again and only shows the toast.
        later(2100); // too slow: the first press is forgotten
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        // This press comes within the window of the previous one, so the screen finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void imConnectsNamesAndAlerts() throws Exception {
        User me = newUser("Quinn"), other = newUser("Rita");
        // Without a chat token connecting fails and the app asks the server for a new token, which
        // is what the wait below checks.
        me.setHxId(null); // no chat token yet: connecting fails, a new one comes from the server
        UserCache.putUser(me);
        home();
        waitFor(() -> UserCache.getUser().getHxId() != null);
        // receiveForTests returns false while the kit shows its normal alert and true once
        // RONGYUN_PUSH is "n", as the second call checks.
        assertFalse(RongIM.receiveForTests(other.getId(), "你好")); // the kit alerts as usual
        // Reads the kit's private name cache by reflection to prove that the other user's display
        // name was supplied by the app.
        java.lang.reflect.Field cache = RongIM.class.getDeclaredField("userInfoCache");
        cache.setAccessible(true);
        UserInfo info = ((Map<String, UserInfo>) cache.get(null)).get(other.getId());
        assertEquals("Rita", info.getName());
        StringCache.put("RONGYUN_PUSH", "n"); // in-app alerts switched off
        assertTrue(RongIM.receiveForTests(other.getId(), "在吗"));
        // Lets tasks posted by the second message run before the test ends.
        later(10);
    }

    @Test
    public void sh1SharesTheProject() throws Exception {
        logIn("Sam");
        MainActivity main = home();
        main.findViewById(R.id.img_share).performClick();
        ShareDialog share = shown(ShareDialog.class);
        // Index 3 of the share grid is the WeChat-friends target, whose success toast and closing
        // of the dialog are checked below.
        share.gridView.performItemClick(null, 3, 3); // 微信好友
        later(10);
        assertEquals("分享成功", toast());
        assertFalse(share.isShowing());
        // The public share page for project 101 must contain the project title, so the link that
        // was shared leads to real content.
        assertTrue(get("http://api.travel-app.example/share/project.htm?id=101").contains("飞越西湖·滑翔伞体验"));
    }

    @Test
    public void l2TheCityPickerLocatesTheCity() {
        logIn("Wes");
        CityListActivity list = Robolectric.buildActivity(CityListActivity.class, new Intent()).setup().get();
        TextView address = list.findViewById(R.id.tv_address);
        // The stub location reads "latitude,longitude,city"; finally clears it so later tests
        // return to the default fix.
        System.setProperty("stub.location", "39.90,116.40,北京市");
        try {
            list.findViewById(R.id.layout_city).performClick();
            // Right after the tap nothing is shown, because the picker waits before it locates.
            assertEquals("", address.getText().toString());
            later(2100); // it waits two seconds before it locates
        } finally {
            System.clearProperty("stub.location");
        }
        assertEquals("北京市", address.getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.progressBar).getVisibility());
    }

    // ---- the rules -------------------------------------------------------------------------------

    /** Leaving the city picker in the two seconds before it locates: no fix is taken after it is gone. */
    @Test
    public void leavingTheCityPickerBeforeItLocatesStopsTheFix() {
        logIn("Xia");
        // Preset so that any late fix would overwrite it, and the final assertion can tell that
        // none came.
        BaseApplication.getInstance().address = "杭州市";
        CityListActivity list = Robolectric.buildActivity(CityListActivity.class, new Intent()).setup().get();
        System.setProperty("stub.location", "39.90,116.40,北京市");
        try {
            list.findViewById(R.id.layout_city).performClick();
            // Leaving before the two-second wait ends; the idle below then runs any task still
            // posted.
            list.findViewById(R.id.bar_left).performClick();
            later(2100);
        } finally {
            System.clearProperty("stub.location");
        }
        assertEquals("杭州市", BaseApplication.getInstance().address);
    }

    /** Cities out of reach end the wait; a swipe fades from the picture shown, not from the fade before. */
    @Test
    public void cityPickerWaitEndsOnFailureAndFadesDoNotNest() throws Exception {
        logIn("Yan");
        // With the server out of reach the picker's wait dialog must still close, since the
        // failure also ends the wait.
        offline(() -> {
            Robolectric.buildActivity(CityActivity.class, new Intent()).setup();
            Dialog wait = ShadowDialog.getLatestDialog();
            waitFor(() -> !wait.isShowing());
        });
        CityActivity city = Robolectric.buildActivity(CityActivity.class, new Intent()).setup().get();
        ImageView bg = city.findViewById(R.id.img_bg);
        waitFor(() -> bg.getDrawable() instanceof TransitionDrawable);
        Drawable first = bg.getDrawable();
        ((ViewPager) city.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitFor(() -> bg.getDrawable() != first && bg.getDrawable() instanceof TransitionDrawable);
        // The new fade's first layer must be a plain picture; a TransitionDrawable there would
        // mean fades are nesting one inside another.
        assertFalse(((TransitionDrawable) bg.getDrawable()).getDrawable(0) instanceof TransitionDrawable);
    }

    @Test
    public void noFixShowsTheFailedPageAndATapRetries() {
        logIn("Tom");
        // An empty stub location gives no fix, which leaves only the failed page in the pager.
        System.setProperty("stub.location", "");
        MainActivity main;
        try {
            main = open().get();
            later(10);
            assertEquals(1, pages(main));
            View failed = main.findViewById(R.id.layout_loading_failed);
            assertEquals(View.VISIBLE, failed.getVisibility());
            // With no project detail loaded the wish button must do nothing, and in particular
            // must not show its explanation.
            main.findViewById(R.id.img_wish_go).performClick(); // no detail to wish for: nothing happens
            assertNull(shown(CancelDialog.class));
            failed.performClick(); // still no fix: the failed page stays the only one
            later(10);
            assertEquals(1, pages(main));
            // The failed view is looked up again because the retry may have rebuilt the page that
            // held it.
            failed = main.findViewById(R.id.layout_loading_failed);
            System.setProperty("stub.location", "18.25,109.51,三亚市");
            failed.performClick();
            later(10);
        } finally {
            System.clearProperty("stub.location");
        }
        waitFor(() -> intro(main) > 0);
        // The 三亚 fix loads two projects, 201 first and 202 after it, as the private-route test
        // also uses.
        assertEquals(2, pages(main));
        assertEquals("201", BaseApplication.getInstance().projectId);
    }

    @Test
    public void batchesEndWithAFriendlyToast() {
        logIn("Uma");
        MainActivity main = home();
        DrawerViewPager vp = main.findViewById(R.id.drawer_vp);
        // Batches grow the pager from 2 to 3 and then to 5 pages; each time the last page is
        // selected and swiped past.
        for (int expected : new int[]{3, 5}) {
            vp.setCurrentItem(pages(main) - 1);
            swipeLeft(vp);
            waitFor(() -> pages(main) == expected);
        }
        // Index 4 is the last of five pages, and there is no further batch, so the swipe shows the
        // end toast and the count stays at 5.
        vp.setCurrentItem(4);
        swipeLeft(vp);
        waitFor(() -> "另一头有更多惊喜".equals(toast()));
        assertEquals(5, pages(main));
    }

    @Test
    public void privateOnlyRouteCannotBeWishedAndNoReminderWithoutGroups() {
        logIn("Vic");
        System.setProperty("stub.location", "18.25,109.51,三亚市");
        MainActivity main;
        try {
            main = home();
        } finally {
            System.clearProperty("stub.location");
        }
        ((DrawerViewPager) main.findViewById(R.id.drawer_vp)).setCurrentItem(1); // 202 sails private only
        later(100);
        waitFor(() -> "202".equals(BaseApplication.getInstance().projectId) && intro(main) == 2);
        // Clears earlier toasts so the assertion below sees only the toast from this tap.
        ShadowToast.reset();
        main.findViewById(R.id.img_wish_go).performClick();
        later(10);
        assertEquals("该路线只支持私密订单，无法结伴", toast());
        assertNull(shown(CancelDialog.class));
        // This user has published no group, so the reminder list is empty and no reminder dialog
        // may appear.
        assertNull(shown(GroupRemindDialog.class)); // the reminder list is empty
    }
}
