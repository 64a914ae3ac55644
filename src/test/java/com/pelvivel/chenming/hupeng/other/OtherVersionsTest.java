package com.pelvivel.chenming.hupeng.other;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.ComponentName;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.ServerBacked;
import com.pelvivel.chenming.hupeng.control.HomeActivity;
import com.pelvivel.chenming.hupeng.control.LaunchActivity;
import com.pelvivel.chenming.hupeng.control.group.RouteDetailActivity;
import com.pelvivel.chenming.hupeng.dialog.CancelDialog;
import com.pelvivel.chenming.hupeng.dialog.UpdateDialog;
import com.pelvivel.chenming.hupeng.entity.User;
import com.pelvivel.chenming.hupeng.service.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The screens of other versions, reached by the Intents the manifest declares. */
public class OtherVersionsTest extends ServerBacked {

    private static <T extends Dialog> T shown(Class<T> type) {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> type.isInstance(d) && d.isShowing()));
        return type.cast(ShadowDialog.getShownDialogs().stream().filter(d -> type.isInstance(d) && d.isShowing()).findFirst().get());
    }

    @Test
    public void homeOffersTheNewVersionAndInstallsItsDownload() throws Exception {
        logIn("老版本");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        UpdateDialog dialog = shown(UpdateDialog.class);
        assertEquals("V1.0.1", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        dialog.findViewById(R.id.btn_yes).performClick();
        assertEquals("正在下载最新版APP", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        Intent download = shadowOf(home).getNextStartedService();
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        try (ZipFile apk = new ZipFile(new File(install[0].getData().getPath()))) {
            assertEquals("1.0.1", new String(apk.getInputStream(apk.getEntry("assets/version.txt")).readAllBytes()));
        }
    }

    private RouteDetailActivity route(String projectId) {
        return Robolectric.buildActivity(RouteDetailActivity.class, new Intent().putExtra("projectId", projectId)).setup().get();
    }

    @Test
    public void routeDetailWishGoMarksTheRoute() {
        User user = logIn("想去的人");
        RouteDetailActivity route = route("101");
        route.findViewById(R.id.img_wish_go).performClick();
        shown(CancelDialog.class).btn_yes.performClick();
        waitFor(() -> "申请我想去成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray wishes = call("want_go/json_list.htm", "accessToken", user.getAccessToken()).getJSONArray("data");
        assertEquals("101", wishes.getJSONObject(0).getString("projectId"));
    }

    @Test
    public void routeDetailBuyBooksThatRoute() {
        logIn("买家");
        RouteDetailActivity route = route("101");
        route.findViewById(R.id.buy).performClick();
        Intent book = shadowOf(route).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), book.getComponent().getClassName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, book).setup().get();
        waitFor(() -> ((TextView) launch.findViewById(R.id.tv_fee)).getText().toString().equals("￥  2720"));
    }

    @Test
    public void shareSdkFindsTheAuthorisationPageAdapter() throws Exception {
        ActivityInfo shell = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), "com.mob.tools.MobUIShell"), PackageManager.GET_META_DATA);
        assertTrue(cn.sharesdk.framework.authorize.AuthorizeAdapter.class.isAssignableFrom(Class.forName(shell.metaData.getString("AuthorizeAdapter"))));
    }
}
