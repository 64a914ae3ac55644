/*
 * Robolectric tests that drive the message screens against the server provided by ServerBacked.
 * The first test goes from the main screen into the activity list and checks its day labels and
 * end-of-list toast. It then opens the first item and checks the detail's URL and its in-page link
 * loading, uses bounced to see that the item was read, and follows the route button. The second
 * test opens a detail with only an id and shares it from the share dialog's grid.
 */
package com.pelvivel.chenming.hupeng.messages;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.ServerBacked;
import com.pelvivel.chenming.hupeng.control.MainActivity;
import com.pelvivel.chenming.hupeng.control.group.NewActivity;
import com.pelvivel.chenming.hupeng.control.group.NewDetailActivity;
import com.pelvivel.chenming.hupeng.control.group.RouteDetailActivity;
import com.pelvivel.chenming.hupeng.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.pelvivel.chenming.hupeng.friends.FriendsTest.follow;
import static com.pelvivel.chenming.hupeng.friends.FriendsTest.row;
import static com.pelvivel.chenming.hupeng.friends.FriendsTest.text;
import static com.pelvivel.chenming.hupeng.friends.FriendsTest.toast;
import static com.pelvivel.chenming.hupeng.messages.NoticesTest.dragUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wonderful activities (jobs M4, M5) and sharing one (SH3). */
public class WonderfulTest extends ServerBacked {

    /**
     * Calls bounced_list.htm for the user and returns its errorMsg. The first test expects an
     * empty value before an item is opened and 暂无数据 afterwards, and it treats that change as the
     * item having been marked read.
     */
    static String bounced(User u) {
        return call("message_management/bounced_list.htm", "accessToken", u.getAccessToken()).getString("errorMsg");
    }

    @Test
    public void m4ListWithDayLabelsThenM5DetailMarkedReadWithItsPageAndRoute() throws Exception {
        User me = logIn("爱热闹");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_activity).performClick();
        NewActivity page = follow(main, NewActivity.class);
        ListView list = page.findViewById(R.id.listView);
        row(list, 4, 1);
        // Scrolls back to the top so that children 0 and 1 are the first two rows when their day
        // labels are read below.
        list.setSelection(0);
        row(list, 4, 1);
        assertEquals("今天 10:00", text(list.getChildAt(0), R.id.timeTv));
        assertEquals("昨天 10:00", text(list.getChildAt(1), R.id.timeTv));
        // Dragging up past the last row is expected to raise this toast, captured by toast() from
        // FriendsTest.
        assertEquals("疼疼疼，拉不下去了QuQ", toast(() -> dragUp(list)));

        assertEquals("", bounced(me));
        list.performItemClick(list.getChildAt(0), 0, 0);
        NewDetailActivity detail = follow(page, NewDetailActivity.class);
        String url = shadowOf((WebView) detail.findViewById(R.id.protocol_webview)).getLastLoadedUrl();
        // The detail page is loaded from details.htm with the user's access token and id 1, which
        // is the id of the first row clicked above.
        assertEquals("https://api.app.example/message_management/details.htm?accessToken=" + me.getAccessToken() + "&id=1", url);
        WebView web = detail.findViewById(R.id.protocol_webview);
        // Calling the WebViewClient directly acts as a tap on a link, and the next assertion
        // expects the link to load in the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://api.app.example/page/link.htm"); // a link tapped in the page
        assertEquals("http://api.app.example/page/link.htm", shadowOf(web).getLastLoadedUrl());
        // Fetches the detail URL from the server itself to confirm the page content behind it.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("夏日潜水季开启"));
        }
        // Polls with until rather than asserting once, because the read marking is only seen on
        // the server some time after the detail opens.
        until(() -> "暂无数据".equals(bounced(me)));

        View route = detail.findViewById(R.id.btn_route);
        assertEquals(View.VISIBLE, route.getVisibility());
        route.performClick();
        // The route button passes projectId as a String extra, which here is 201.
        assertEquals("201", follow(detail, RouteDetailActivity.class).getIntent().getStringExtra("projectId"));
    }

    @Test
    public void sh3ShareFetchesTheTextWhenOpenedWithOnlyAnId() {
        logIn("爱分享");
        // The intent carries only the id extra, so any text to share has to be loaded by the
        // activity itself.
        NewDetailActivity detail = Robolectric.buildActivity(NewDetailActivity.class, new Intent().putExtra("id", "2")).setup().get();
        detail.findViewById(R.id.img_right).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        // Picks grid position 3 of the share dialog and expects a success toast.
        assertEquals("分享成功", toast(() -> grid.performItemClick(null, 3, 3)));
    }
}
