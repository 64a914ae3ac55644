/*
 * Drives screens of other versions in Robolectric against the server from ServerBacked. The
 * screens covered are the home update prompt with the APK download and install, the home FUN
 * moments after a city switch, the two project pager adapters, the route detail wish and buy
 * buttons, and the sharing library's manifest metadata. Tests build their server data first with
 * publish() and call(), log in, build the activity, and then wait for its loads. shown() and
 * rows() read the resulting state from dialogs and pagers.
 */
package com.pelvivel.chenming.hupeng.other;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.ComponentName;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.ServerBacked;
import com.pelvivel.chenming.hupeng.adapter.HomePageAdapter;
import com.pelvivel.chenming.hupeng.adapter.PageAdapter;
import com.pelvivel.chenming.hupeng.control.HomeActivity;
import com.pelvivel.chenming.hupeng.control.LaunchActivity;
import com.pelvivel.chenming.hupeng.control.group.RouteDetailActivity;
import com.pelvivel.chenming.hupeng.dialog.CancelDialog;
import com.pelvivel.chenming.hupeng.dialog.UpdateDialog;
import com.pelvivel.chenming.hupeng.entity.ProjiectList;
import com.pelvivel.chenming.hupeng.entity.User;
import com.pelvivel.chenming.hupeng.service.UpdateService;
import com.pelvivel.chenming.hupeng.view.DrawerViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipFile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The screens of other versions, reached by the Intents the manifest declares. */
public class OtherVersionsTest extends ServerBacked {

    /**
     * Waits until a dialog of the given type is showing and returns the first such one. The
     * isShowing filter skips dialogs that were dismissed but are still listed among the shown
     * dialogs.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> type.isInstance(d) && d.isShowing()));
        return type.cast(ShadowDialog.getShownDialogs().stream().filter(d -> type.isInstance(d) && d.isShowing()).findFirst().get());
    }

    @Test
    public void homeOffersTheNewVersionAndInstallsItsDownload() throws Exception {
        logIn("老版本");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        // Building the home screen brings up the update prompt, which shows the server's version
        // 1.0.1 with a "V" prefix.
        UpdateDialog dialog = shown(UpdateDialog.class);
        assertEquals("V1.0.1", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        // The yes button starts the download, shows the toast and dismisses the dialog, as the
        // next two lines check.
        dialog.findViewById(R.id.btn_yes).performClick();
        assertEquals("正在下载最新版APP", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        Intent download = shadowOf(home).getNextStartedService();
        // The download service is built from the Intent the home screen started and driven through
        // startCommand by the test itself.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        Intent[] install = new Intent[1];
        // The assignment inside the lambda keeps the install Intent, which is started from the
        // application once the download ends.
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installed file is opened as a zip; its assets/version.txt reading 1.0.1 shows that
        // the served new version was the one written to disk.
        try (ZipFile apk = new ZipFile(new File(install[0].getData().getPath()))) {
            assertEquals("1.0.1", new String(apk.getInputStream(apk.getEntry("assets/version.txt")).readAllBytes()));
        }
    }

    /** host publishes a group on projectId for tomorrow's slot at time (hhmm), paid; returns the group id. */
    private static String publish(User host, String projectId, String spec, String time) {
        // Tomorrow's date as yyyyMMdd, so the inventory id looks like projectId-day-time, for
        // example 201-20240316-0830.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 86400000L));
        String order = call("order/order.htm", "accessToken", host.getAccessToken(), "projectId", projectId, "specificationsId", spec,
                "inventoryId", projectId + "-" + day + "-" + time).getString("data");
        // The order must be paid, through the payment notify call, before it can be saved as a
        // companion group.
        call("stub/pay_notify.htm", "orderNo", order);
        return call("companion/save.htm", "accessToken", host.getAccessToken(), "orderId", order, "type", "companion").getString("data");
    }

    @Test
    public void homeShowsTheFunMomentsOfTheCityItSwitchesTo() throws Exception {
        User host = newUser("三亚领队");
        String group = publish(host, "201", "2012", "0830");
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        // under is the distance from now to 10:00 tomorrow. At 14:00 today it is 20 hours, which
        // puts the clock after the 08:30 slot's start.
        long now = System.currentTimeMillis(), under = f.parse(f.format(new Date(now + 86400000L))).getTime() + 10 * 3600_000L - now;
        server.advanceClock(under); // the group is under way: its FUN moment can be posted
        try {
            call("fun_activity/save.htm", "accessToken", host.getAccessToken(), "type", "fun", "companionId", group, "photoWall", "hupeng/fun.jpg");
        } finally {
            // Restoring the clock in finally keeps the later steps and other tests on real time
            // even if the save throws.
            server.advanceClock(-under);
        }
        logIn("换城市的人");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        DrawerViewPager fun = home.findViewById(R.id.viewPager);
        waitFor(() -> fun.getAdapter() != null); // 杭州's first project has no FUN moments
        // Tapping the title opens the city picker; its result supplies the new city together with
        // its coordinates.
        home.findViewById(R.id.title).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("city", "三亚").putExtra("longtitude", "109.51").putExtra("latitude", "18.25"));
        // After the switch the pager holds the one FUN moment posted on the group in that city.
        waitFor(() -> fun.getAdapter().getCount() == 1);
    }

    /**
     * Returns -1 while the list has no adapter yet, so "not loaded" is kept apart from an empty
     * list.
     */
    private static int rows(ViewPager pager, int page, int list) {
        ListAdapter a = ((ListView) pager.getChildAt(page).findViewById(list)).getAdapter();
        return a == null ? -1 : a.getCount();
    }

    /** The project pagers: each page shows its own project's guide and groups, once, also when the pages are made again. */
    @Test
    public void projectPagersFillEachPageWithItsOwnDetail() {
        // Publishes one group on project 101 and none on 102, which gives the expected group
        // counts of 1 and 0.
        publish(newUser("领队"), "101", "1012", "0900");
        logIn("翻页的人");
        ArrayList<ProjiectList> list = new ArrayList<>();
        for (String id : new String[]{"101", "102"}) {
            ProjiectList p = new ProjiectList();
            p.setProjectId(id);
            list.add(p);
        }
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(screen);
        screen.setContentView(pager);
        for (PagerAdapter adapter : new PagerAdapter[]{new HomePageAdapter(screen, list, 0), new PageAdapter(screen, list, 0)}) {
            // Setting the same adapter twice rebuilds the pages; the unchanged counts show that
            // the guide rows are not added a second time.
            for (int k = 0; k < 2; k++) {
                pager.setAdapter(adapter);
                // Waits for both pages and their guide lists to load: 3 rows for 101 and 2 for
                // 102.
                until(() -> pager.getChildCount() == 2 && rows(pager, 0, R.id.listView_intro) == 3 && rows(pager, 1, R.id.listView_intro) == 2);
                assertEquals(1, rows(pager, 0, R.id.listView)); // the group published on 101
                assertEquals(0, rows(pager, 1, R.id.listView));
            }
        }
    }

    private RouteDetailActivity route(String projectId) {
        return Robolectric.buildActivity(RouteDetailActivity.class, new Intent().putExtra("projectId", projectId)).setup().get();
    }

    @Test
    public void routeDetailWishGoMarksTheRoute() {
        User user = logIn("想去的人");
        RouteDetailActivity route = route("101");
        // The wish icon asks for confirmation first; the dialog's btn_yes field is clicked
        // directly.
        route.findViewById(R.id.img_wish_go).performClick();
        shown(CancelDialog.class).btn_yes.performClick();
        waitFor(() -> "申请我想去成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server's wish list shows the wish for project 101 as its first entry.
        JSONArray wishes = call("want_go/json_list.htm", "accessToken", user.getAccessToken()).getJSONArray("data");
        assertEquals("101", wishes.getJSONObject(0).getString("projectId"));
    }

    @Test
    public void routeDetailBuyBooksThatRoute() {
        logIn("买家");
        RouteDetailActivity route = route("101");
        route.findViewById(R.id.buy).performClick();
        Intent book = shadowOf(route).getNextStartedActivity();
        // The buy button opens LaunchActivity, which is then built from that same Intent.
        assertEquals(LaunchActivity.class.getName(), book.getComponent().getClassName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, book).setup().get();
        // Waits until the fee text reaches the price the server gives for project 101.
        waitFor(() -> ((TextView) launch.findViewById(R.id.tv_fee)).getText().toString().equals("￥  2720"));
    }

    @Test
    public void shareSdkFindsTheAuthorisationPageAdapter() throws Exception {
        // Reads the meta-data of the sharing library's shell activity as declared in the manifest.
        ActivityInfo shell = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), "com.mob.tools.MobUIShell"), PackageManager.GET_META_DATA);
        // The class named in the "AuthorizeAdapter" meta-data must load and extend the library's
        // AuthorizeAdapter; Class.forName throws if it does not exist.
        assertTrue(cn.sharesdk.framework.authorize.AuthorizeAdapter.class.isAssignableFrom(Class.forName(shell.metaData.getString("AuthorizeAdapter"))));
    }
}
