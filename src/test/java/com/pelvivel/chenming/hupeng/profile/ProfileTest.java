/*
 * Runs the profile screens under Robolectric against the backend that ServerBacked provides. Most
 * tests check a job on screen and then again through direct backend calls. A test seeds data with
 * call(), logs in, builds a screen and taps views, then waits on toasts or view state because
 * replies arrive asynchronously. Navigation is stepped by hand: next() takes the intent the last
 * tap started and builds that screen, and back() returns the finished child's result with the
 * intent next() saved in the shared static field. pick() answers a photo picker request with
 * temporary files.
 */
package com.pelvivel.chenming.hupeng.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.eldetec.android.oss.views.UploadImageView;
import com.eldetec.android.photoview.entity.Photo;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.ServerBacked;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.control.ConversationActivity;
import com.pelvivel.chenming.hupeng.control.WebViewActivity;
import com.pelvivel.chenming.hupeng.control.group.FunTimeActivity;
import com.pelvivel.chenming.hupeng.control.order.WishGoActivity;
import com.pelvivel.chenming.hupeng.control.user.CityListActivity;
import com.pelvivel.chenming.hupeng.control.user.CreditScoreActivity;
import com.pelvivel.chenming.hupeng.control.user.UpdateNameActivity;
import com.pelvivel.chenming.hupeng.control.user.UserInfoActivity;
import com.pelvivel.chenming.hupeng.control.user.UserInfoEditActivity;
import com.pelvivel.chenming.hupeng.control.user.UserSignature;
import com.pelvivel.chenming.hupeng.entity.User;
import com.pelvivel.chenming.hupeng.view.ItemUploadImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Profiles: home page, editor, photo wall, posts, reports, credit, wish list, private chat. */
public class ProfileTest extends ServerBacked {

    /**
     * Holds the intent taken by the latest next(), which back() replays as the request. Another
     * next() before back() would pair the result with the wrong request. Being static, it is
     * overwritten by each next() call in any test.
     */
    private static Intent started;

    private static JSONObject home(User u, String... more) {
        // Four fixed slots hold the viewer's token and userId, and the caller's key/value pairs
        // follow them, so two extras give six entries. reportUserWithAndWithoutBlocking passes a
        // second userId pair this way.
        String[] p = new String[more.length + 4];
        p[0] = "accessToken"; p[1] = u.getAccessToken(); p[2] = "userId"; p[3] = u.getId();
        System.arraycopy(more, 0, p, 4, more.length);
        // Only the reply's "data" object is returned; callers read fields such as nickName,
        // avatarUrlAudit and photoWallFormList from it.
        return call("user/user_home.htm", p).getJSONObject("data");
    }

    /**
     * Compares only the newest toast, so an earlier toast with other text does not satisfy the
     * wait, but an identical earlier one would.
     */
    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int rows(ListView list) {
        // Counts data rows only: 5 adapter items with one header and one footer give 3. A list
        // with no adapter yet counts 0, so a wait on rows() can begin before data arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int i) {
        // Data row i sits after the headers, so with one header, row 0 is adapter position 1. A
        // null convertView asks the adapter for a newly built view, not the one on screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static void befriend(User a, User b) {
        // a sends the request and b approves it, naming the request by a's id; the chat and
        // blocking tests rely on this pair.
        call("friends_message/save.htm", "accessToken", a.getAccessToken(), "friendsId", b.getId(), "message", "hi");
        call("friends_message/audit.htm", "accessToken", b.getAccessToken(), "id", a.getId(), "type", "approved");
    }

    private static void post(User u, String remark) {
        // photoWall lists two paths joined by ';', which browseUsersPosts sees as a grid of two
        // photos.
        call("fun_activity/save.htm", "accessToken", u.getAccessToken(), "type", "activity", "photoWall", "hupeng/a.jpg;hupeng/b.jpg", "remark", remark);
    }

    /** The screen the last tap opened, built from the intent it sent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be taken only once.
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup() takes the new screen through create, start and resume with the intent the tap
        // sent.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the finished child's result back to the screen that started it. */
    private static void back(Activity child, Activity parent) {
        // The child must already have called finish, or there is no result to hand back.
        assertTrue(child.isFinishing());
        // Passes the request intent saved by next(), so the parent's result handler sees the
        // intent the tap started.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Hands picked photos back as PhotoActivity does: its launching intent plus PHOTO (one) or PHOTOS. */
    private static Intent pick(Activity a, int n) throws Exception {
        // The request is taken as the screen sent it, including extras it set, such as CROP_PHTOT
        // or SELECT_PHOTO_NUM, which callers read from the returned intent.
        Intent picker = shadowOf(a).getNextStartedActivity();
        ArrayList<Photo> photos = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File f = File.createTempFile("pick", ".jpg");
            // Each file holds three bytes, the last being its index, so picked files differ;
            // addWallPhotos checks that the stored file has these three bytes.
            Files.write(f.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) i});
            Photo p = new Photo();
            p.setPhotoPath(f.getPath());
            photos.add(p);
        }
        // An n of 1 uses the single PHOTO extra and any other n uses the PHOTOS list, so n of 0
        // would send an empty list.
        if (n == 1) picker.putExtra("PHOTO", photos.get(0)); else picker.putExtra("PHOTOS", photos);
        // The picker intent doubles as the result data, so the screen gets back its own request
        // extras plus the photos.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, picker);
        return picker;
    }

    private static UserInfoActivity homePage(String userId) {
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("userId", userId)).setup().get();
        // The wait ends once the wall grid has any item. A page whose wall never fills keeps
        // waiting, so pageThatFailedToLoadIgnoresItsIcons builds its page directly.
        waitFor(() -> ((GridView) a.findViewById(R.id.GridViewPhotoWall)).getCount() > 0);
        return a;
    }

    private static UserInfoEditActivity editor(int children) {
        UserInfoEditActivity a = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        // The grid holds the avatar at index 0, then the wall photos, then one trailing tile, so
        // the count is photos plus two. No photos give 2, two give 4, and seven give 9.
        waitFor(() -> ((GridLayout) a.findViewById(R.id.gridLayout)).getChildCount() == children);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- jobs ----

    @Test
    public void viewHomePageHidesRejectedPhotosFromOthers() {
        User other = newUser("Other");
        call("user/save_photo_wall.htm", "accessToken", other.getAccessToken(), "photoWall", "hupeng/1.jpg;hupeng/2.jpg");
        // The first of Other's two photos is marked rejected before anyone views the page.
        call("stub/audit.htm", "userId", other.getId(), "photo", "hupeng/1.jpg", "state", "reject");
        // Logging in as Me makes Other's page a stranger's view.
        logIn("Me");
        UserInfoActivity a = homePage(other.getId());
        assertEquals("Other", text(a, R.id.tv_nickName));
        assertEquals("未填写", text(a, R.id.tv_address));
        assertEquals("100分", text(a, R.id.tv_credit));
        GridView wall = a.findViewById(R.id.GridViewPhotoWall);
        assertEquals(2, wall.getCount());
        waitFor(() -> wall.getChildCount() == 2);
        // The second wall cell is laid out 100 dp tall: at density 2.0 that is 200 pixels, at 1.0
        // it is 100.
        assertEquals(Math.round(100 * a.getResources().getDisplayMetrics().density), wall.getChildAt(1).getHeight());
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_chat).getVisibility());
        // Caching Other as the current user makes the next page the owner's own view, which counts
        // three wall items and shows 编辑.
        UserCache.putUser(other);
        UserInfoActivity own = homePage(other.getId());
        assertEquals(3, ((GridView) own.findViewById(R.id.GridViewPhotoWall)).getCount());
        assertEquals("编辑", text(own, R.id.bar_right));
    }

    @Test
    public void openEditor() {
        User me = logIn("Me");
        call("user/save_photo_wall.htm", "accessToken", me.getAccessToken(), "photoWall", "hupeng/1.jpg");
        UserInfoActivity page = homePage(me.getId());
        // On the owner's page, bar_right opens the editor.
        page.findViewById(R.id.bar_right).performClick();
        UserInfoEditActivity a = next(page, UserInfoEditActivity.class);
        // One wall photo gives three children: the avatar, the photo and the trailing tile.
        waitFor(() -> ((GridLayout) a.findViewById(R.id.gridLayout)).getChildCount() == 3);
        assertEquals("Me", text(a, R.id.tv_nickName));
        assertEquals("未填写", text(a, R.id.tv_address));
    }

    @Test
    public void changeAvatar() throws Exception {
        User me = logIn("Me");
        UserInfoEditActivity a = editor(2);
        ((GridLayout) a.findViewById(R.id.gridLayout)).getChildAt(0).findViewById(R.id.image).performClick();
        Intent picker = pick(a, 1);
        // Choosing an avatar asks the picker to crop.
        assertTrue(picker.getBooleanExtra("CROP_PHTOT", false));
        toast("头像修改成功");
        JSONObject h = home(me);
        assertNotEquals("https://img.bucket.example//hupeng/avatar.jpg", h.getString("avatarUrl"));
        // The new avatar waits for audit rather than being shown as approved.
        assertEquals("toaudit", h.getString("avatarUrlAudit"));
    }

    /** An avatar upload that failed (backend out of reach) shows "重新上传"; tapping it uploads again. */
    @Test
    public void avatarUploadRetriesAfterFailure() throws Exception {
        logIn("Me");
        View avatar = ((GridLayout) editor(2).findViewById(R.id.gridLayout)).getChildAt(0);
        avatar.findViewById(R.id.image).performClick();
        // The picker request is already queued. Stopping the server before the photo comes back
        // makes the upload that pick() triggers fail.
        server.stop();
        // The avatar view's context is the editor, whose result handler receives the photo.
        pick((Activity) avatar.getContext(), 1);
        TextView pct = avatar.findViewById(R.id.pct);
        waitFor(() -> "重新上传".equals(pct.getText().toString()));
        startServer();
        // With the server back, tapping the label starts the upload again, and the label hides
        // once it succeeds.
        pct.performClick();
        waitFor(() -> pct.getVisibility() == View.GONE);
    }

    @Test
    public void addWallPhotos() throws Exception {
        User me = logIn("Me");
        UserInfoEditActivity a = editor(2);
        GridLayout grid = a.findViewById(R.id.gridLayout);
        // While the wall is empty, child 1 is the add tile.
        grid.getChildAt(1).performClick();
        pick(a, 2);
        // Both new tiles must finish uploading before one is removed and the rest saved.
        waitFor(() -> !((ItemUploadImageView) grid.getChildAt(1)).isUploading() && !((ItemUploadImageView) grid.getChildAt(2)).isUploading());
        grid.getChildAt(1).findViewById(R.id.close).performClick(); // taken back before 完成
        toast("删除成功");
        // bar_right is 完成, and only the one remaining photo is saved.
        a.findViewById(R.id.bar_right).performClick();
        toast("上传成功");
        JSONArray wall = home(me).getJSONArray("photoWallFormList");
        assertEquals(1, wall.size());
        // Reads the stored file back through its URL; its three bytes match what pick() wrote.
        assertEquals(3, new URL(wall.getJSONObject(0).getString("phptoWall")).openStream().readAllBytes().length);
    }

    @Test
    public void replaceWallPhoto() throws Exception {
        User me = logIn("Me");
        call("user/save_photo_wall.htm", "accessToken", me.getAccessToken(), "photoWall", "hupeng/1.jpg");
        // With one photo, child 1 is that photo. Picking over it swaps it in place, and 已修改
        // confirms the change without 完成.
        UserInfoEditActivity a = editor(3);
        ((GridLayout) a.findViewById(R.id.gridLayout)).getChildAt(1).findViewById(R.id.image).performClick();
        pick(a, 1);
        toast("已修改");
        JSONArray wall = home(me).getJSONArray("photoWallFormList");
        assertEquals(1, wall.size());
        assertNotEquals("https://img.bucket.example//hupeng/1.jpg", wall.getJSONObject(0).getString("phptoWall"));
    }

    @Test
    public void deleteWallPhoto() {
        User me = logIn("Me");
        call("user/save_photo_wall.htm", "accessToken", me.getAccessToken(), "photoWall", "hupeng/1.jpg;hupeng/2.jpg");
        // Two photos give four children. Closing child 1 deletes the first photo on the server at
        // once.
        UserInfoEditActivity a = editor(4);
        GridLayout grid = a.findViewById(R.id.gridLayout);
        grid.getChildAt(1).findViewById(R.id.close).performClick();
        toast("删除成功");
        assertEquals(3, grid.getChildCount());
        // The remaining photo moves to the head of the server's list.
        assertEquals("https://img.bucket.example//hupeng/2.jpg", home(me).getJSONArray("photoWallFormList").getJSONObject(0).getString("phptoWall"));
    }

    @Test
    public void editNickname() {
        User me = logIn("Me");
        UserInfoEditActivity a = editor(2);
        a.findViewById(R.id.layout_nickName).performClick();
        UpdateNameActivity name = next(a, UpdateNameActivity.class);
        ((EditText) name.findViewById(R.id.et_nickName)).setText("New Name");
        name.findViewById(R.id.bar_right).performClick();
        toast("修改成功");
        // The name screen finished itself after saving, and its result updates the editor label.
        back(name, a);
        assertEquals("New Name", text(a, R.id.tv_nickName));
        // The new name reaches the local cache as well as the screen.
        assertEquals("New Name", UserCache.getUser().getNickName());
        assertEquals("New Name", home(me).getString("nickName"));
    }

    @Test
    public void editBirthday() {
        User me = logIn("Me");
        UserInfoEditActivity a = editor(2);
        a.findViewById(R.id.layout_birthday).performClick();
        // The birthday picker is a dialog, not a new screen.
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(1990, 4, 9);
        // DatePicker months count from zero, so month 4 set above is May, and the date reads
        // 1990-05-09.
        date.findViewById(R.id.tv_confirm).performClick();
        toast("修改成功");
        assertEquals("1990-05-09", text(a, R.id.tv_birthday));
        assertEquals("1990-05-09", home(me).getString("birthday"));
    }

    @Test
    public void editCity() {
        User me = logIn("Me");
        UserInfoEditActivity a = editor(2);
        a.findViewById(R.id.layout_address).performClick();
        CityListActivity city = next(a, CityListActivity.class);
        ListView list = city.findViewById(R.id.listView);
        // The first list must be filled before any tap.
        waitFor(() -> rows(list) > 0);
        city.findViewById(R.id.layout_city).performClick();
        // Idling the looper two seconds lets delayed posts run before the label is checked for
        // 杭州市.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> "杭州市".equals(text(city, R.id.tv_address)));
        // The first row's name is recorded so the wait can tell when a tap has loaded a different
        // list.
        String first = ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString();
        // Tapping row 2 starts loading a new list and leaves the screen open.
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 0, 0); // a second tap before the cities arrive picks nothing
        assertFalse(city.isFinishing());
        // The wait ends when the list has rows again and its first row differs from the recorded
        // one.
        waitFor(() -> rows(list) > 0 && !first.equals(((TextView) row(list, 0).findViewById(R.id.name)).getText().toString()));
        String name = ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString();
        // A tap on the loaded list picks the city and finishes the screen.
        list.performItemClick(null, 0, 0);
        back(city, a);
        toast("修改成功");
        assertEquals(name, text(a, R.id.tv_address));
        // The server stores the name prefixed with "浙江 ", while the editor shows it bare.
        assertEquals("浙江 " + name, home(me).getString("cityName"));
    }

    @Test
    public void editSignature() {
        User me = logIn("Me");
        UserInfoEditActivity a = editor(2);
        a.findViewById(R.id.layout_signature).performClick();
        UserSignature sign = next(a, UserSignature.class);
        ((EditText) sign.findViewById(R.id.et_signature)).setText("Off we go");
        sign.findViewById(R.id.bar_right).performClick();
        toast("修改成功");
        back(sign, a);
        assertEquals("Off we go", text(a, R.id.tv_signature));
        assertEquals("Off we go", home(me).getString("signature"));
    }

    @Test
    public void creditHistory() {
        User me = logIn("Me");
        String token = me.getAccessToken();
        // Books project 101 on its first usable day. The calendar gives the day and specification,
        // the inventory list for that day gives the inventory id, and order.htm returns the order
        // number in data.
        JSONObject day = call("inventory/usable_calendar.htm", "accessToken", token, "projectId", "101").getJSONArray("data").getJSONObject(0);
        String inv = call("inventory/list.htm", "accessToken", token, "projectId", "101", "beginTime", day.getString("inventoryTime"))
                .getJSONArray("data").getJSONObject(0).getString("id");
        String order = call("order/order.htm", "accessToken", token, "projectId", "101", "specificationsId", day.getString("specificationsId"),
                "inventoryId", inv).getString("data");
        call("stub/pay_notify.htm", "orderNo", order);
        // Moves the server clock 60 days: 60 × 24 × 3,600,000 = 5,184,000,000 ms, beyond int
        // range, which is why the first factor is a long.
        server.advanceClock(60L * 24 * 3600_000);
        UserInfoActivity page = homePage(me.getId());
        // The score starts at 100, as the stranger's page shows, and the paid order adds 2.
        waitFor(() -> text(page, R.id.tv_credit).equals("102分"));
        page.findViewById(R.id.tv_credit).performClick();
        CreditScoreActivity credit = next(page, CreditScoreActivity.class);
        ListView list = credit.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 1);
        assertEquals("+2", ((TextView) row(list, 0).findViewById(R.id.tv_num)).getText().toString());
        credit.findViewById(R.id.img_right).performClick();
        // img_right starts a screen whose WHAT extra is "3".
        assertEquals("3", shadowOf(credit).getNextStartedActivity().getStringExtra("WHAT"));
    }

    @Test
    public void wishListAndDelete() {
        User me = logIn("Me");
        call("want_go/save.htm", "accessToken", me.getAccessToken(), "projectId", "101");
        call("want_go/save.htm", "accessToken", me.getAccessToken(), "projectId", "102");
        UserInfoActivity page = homePage(me.getId());
        page.findViewById(R.id.layout_wish).performClick();
        WishGoActivity wish = next(page, WishGoActivity.class);
        ListView list = wish.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 2);
        ((android.view.ViewGroup) ((android.view.ViewGroup) row(list, 0)).getChildAt(1)).getChildAt(0).performClick();
        // The delete control is the first child of row 0's second child. The tap removes the entry
        // at once, both on screen and on the server.
        toast("已删除");
        assertEquals(1, rows(list));
        assertEquals(1, call("want_go/json_list.htm", "accessToken", me.getAccessToken()).getJSONArray("data").size());
    }

    @Test
    public void postUpdateWithPhotos() throws Exception {
        User me = logIn("Me");
        UserInfoActivity page = homePage(me.getId());
        // On the owner's page, img_release opens the post screen.
        page.findViewById(R.id.img_release).performClick();
        FunTimeActivity fun = next(page, FunTimeActivity.class);
        GridLayout grid = fun.findViewById(R.id.gridLayout);
        // Here the add tile is child 0, whereas the editor keeps index 0 for the avatar.
        grid.getChildAt(0).performClick();
        pick(fun, 2);
        // Both uploads must finish before publishing.
        waitFor(() -> !((UploadImageView) grid.getChildAt(0)).isUploading() && !((UploadImageView) grid.getChildAt(1)).isUploading());
        ((EditText) fun.findViewById(R.id.et_content)).setText("Lovely day");
        fun.findViewById(R.id.bar_right).performClick();
        toast("发布成功");
        back(fun, page);
        ListView list = page.findViewById(R.id.listView);
        // After the result comes back, the page's list shows the new post.
        waitFor(() -> rows(list) == 1);
        assertEquals("Lovely day", ((TextView) row(list, 0).findViewById(R.id.tv_signature)).getText().toString());
    }

    @Test
    public void browseUsersPosts() {
        User other = newUser("Other");
        post(other, "First");
        post(other, "Second");
        logIn("Me");
        ListView list = homePage(other.getId()).findViewById(R.id.listView);
        waitFor(() -> rows(list) == 2);
        // The newer post comes first.
        assertEquals("Second", ((TextView) row(list, 0).findViewById(R.id.tv_signature)).getText().toString());
        // The post's grid holds the two photos post() sent.
        assertEquals(2, ((GridView) row(list, 0).findViewById(R.id.gridView)).getCount());
    }

    @Test
    public void deleteOwnPost() {
        User me = logIn("Me");
        post(me, "Gone soon");
        UserInfoActivity page = homePage(me.getId());
        ListView list = page.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 1);
        // tv_edit is tapped before the row's view_delete control is used.
        page.findViewById(R.id.tv_edit).performClick();
        row(list, 0).findViewById(R.id.view_delete).performClick();
        // The deletion asks for confirmation in a dialog first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        toast("删除成功");
        assertEquals(0, rows(list));
        assertEquals(0, call("fun_activity/list.htm", "accessToken", me.getAccessToken()).getJSONArray("data").size());
    }

    private static Dialog report(UserInfoActivity page, String item) {
        page.findViewById(R.id.img_right).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.pop_listView);
        // Clicks, by position, the menu entry whose text equals item.
        for (int i = 0; i < items.getCount(); i++) if (items.getItemAtPosition(i).equals(item)) items.performItemClick(null, i, i);
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog is ready once its five reasons have loaded.
        waitFor(() -> ((GridView) d.findViewById(R.id.gridView)).getCount() == 5);
        return d;
    }

    @Test
    public void reportUserWithAndWithoutBlocking() {
        User other = newUser("Other"), friend = newUser("Friend");
        User me = logIn("Me");
        befriend(me, friend);
        Dialog d = report(homePage(other.getId()), "举报");
        // For a non-friend, the block option is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.layout_black).getVisibility());
        GridView reasons = d.findViewById(R.id.gridView);
        // Ticks the reason at index 1 through a view taken from the adapter.
        reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.checkBox).performClick();
        d.findViewById(R.id.btn_yes).performClick();
        toast("已发送举报信息");
        d = report(homePage(friend.getId()), "举报");
        reasons = d.findViewById(R.id.gridView);
        reasons.getAdapter().getView(0, null, reasons).findViewById(R.id.checkBox).performClick();
        // For a friend, the block checkbox is offered, and ticking it makes the report block them
        // as well.
        d.findViewById(R.id.layout_black).findViewById(R.id.checkBox).performClick();
        d.findViewById(R.id.btn_yes).performClick();
        toast("已发送举报信息并拉黑对方");
        // After blocking, the friend's page reports isFriends as "n", and the blacklist holds one
        // user.
        assertEquals("n", home(me, "userId", friend.getId()).getString("isFriends"));
        assertEquals(1, call("friends/list.htm", "accessToken", me.getAccessToken(), "type", "blacklist").getJSONObject("data").getJSONArray("userList").size());
    }

    @Test
    public void privateChatWithFriend() {
        User friend = newUser("Friend");
        User me = logIn("Me");
        befriend(me, friend);
        UserInfoActivity page = homePage(friend.getId());
        page.findViewById(R.id.img_chat).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        // The chat tap sends an intent addressed by URI, with the friend's id in the targetId
        // query.
        assertEquals("/conversation/private", chat.getData().getPath());
        assertEquals(friend.getId(), chat.getData().getQueryParameter("targetId"));
        // Resolving through the package manager shows which screen that URI reaches.
        String screen = chat.resolveActivity(page.getPackageManager()).getClassName();
        Activity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        assertEquals(ConversationActivity.class.getName(), screen);
        // The chat title shows the friend's nickname.
        assertEquals("Friend", ((TextView) conversation.findViewById(R.id.bar_title)).getText().toString());
    }

    // ---- rules ----

    @Test
    public void nicknameChecks() {
        User me = logIn("Me");
        // Built directly, without going through the editor.
        UpdateNameActivity name = Robolectric.buildActivity(UpdateNameActivity.class).setup().get();
        EditText et = name.findViewById(R.id.et_nickName);
        et.setText("");
        name.findViewById(R.id.bar_right).performClick();
        assertEquals("请输入新的昵称", ShadowToast.getTextOfLatestToast());
        // Appends a character outside the Basic Multilingual Plane, written as a surrogate pair,
        // which the screen refuses as special.
        et.setText("Me\uD83D\uDE00");
        name.findViewById(R.id.bar_right).performClick();
        assertEquals("昵称中不能有特殊字符", ShadowToast.getTextOfLatestToast());
        // Neither attempt closes the screen or changes the stored name.
        assertFalse(name.isFinishing());
        assertEquals("Me", home(me).getString("nickName"));
    }

    @Test
    public void wallHoldsEightPicturesWithTheAvatar() throws Exception {
        User me = logIn("Me");
        UserInfoEditActivity a = editor(2);
        GridLayout grid = a.findViewById(R.id.gridLayout);
        grid.getChildAt(1).performClick();
        // The picker request asks for seven photos, which with the avatar make eight pictures.
        assertEquals(7, pick(a, 7).getIntExtra("SELECT_PHOTO_NUM", 0));
        // With photos in children 1 to 7, the trailing tile at index 8 is hidden.
        assertEquals(View.GONE, grid.getChildAt(8).getVisibility());
        waitFor(() -> {
            // Indices 1 to 7 are the seven photo tiles; index 0 is the avatar.
            for (int i = 1; i < 8; i++) if (((ItemUploadImageView) grid.getChildAt(i)).isUploading()) return false;
            return true;
        });
        a.findViewById(R.id.bar_right).performClick();
        toast("上传成功");
        // Reopening gives nine children: the avatar, seven photos and the hidden tile.
        GridLayout again = editor(9).findViewById(R.id.gridLayout);
        assertEquals(View.GONE, again.getChildAt(8).getVisibility());
        // A further save of two photos is answered with retCode 10001.
        assertEquals("10001", call("user/save_photo_wall.htm", "accessToken", me.getAccessToken(), "photoWall", "hupeng/8.jpg;hupeng/9.jpg").getString("retCode"));
    }

    @Test
    public void tappingANewPhotoReplacesIt() throws Exception {
        User me = logIn("Me");
        UserInfoEditActivity a = editor(2);
        GridLayout grid = a.findViewById(R.id.gridLayout);
        grid.getChildAt(1).performClick();
        pick(a, 1);
        ItemUploadImageView item = (ItemUploadImageView) grid.getChildAt(1);
        waitFor(() -> !item.isUploading());
        a.findViewById(R.id.bar_right).performClick();
        toast("上传成功");
        // The URL is recorded after the first save so the replacement can be detected.
        String first = item.getImageUrl();
        item.findViewById(R.id.image).performClick();
        pick(a, 1);
        // Picking over an uploaded item changes its URL in place.
        waitFor(() -> !first.equals(item.getImageUrl()));
        // Replacing a photo adds no tile.
        assertEquals(3, grid.getChildCount());
        // Waits until the server's first wall photo ends with the new URL.
        waitFor(() -> home(me).getJSONArray("photoWallFormList").getJSONObject(0).getString("phptoWall").endsWith(item.getImageUrl()));
    }

    @Test
    public void reportWithoutReasonIsNotSent() {
        User other = newUser("Other");
        logIn("Me");
        // Confirms with no reason ticked.
        report(homePage(other.getId()), "举报").findViewById(R.id.btn_yes).performClick();
        assertEquals("请选择举报内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postNeedsAPhoto() {
        User me = logIn("Me");
        // Built directly with type "activity", the type post() also sends.
        FunTimeActivity fun = Robolectric.buildActivity(FunTimeActivity.class, new Intent().putExtra("type", "activity")).setup().get();
        ((EditText) fun.findViewById(R.id.et_content)).setText("No photo");
        // Without a photo the publish button ignores taps, and the server refuses the same post
        // with its own message.
        assertFalse(fun.findViewById(R.id.bar_right).isClickable());
        assertEquals("请上传图片", call("fun_activity/save.htm", "accessToken", me.getAccessToken(), "type", "activity", "remark", "x").getString("errorMsg"));
    }

    @Test
    public void pageThatFailedToLoadIgnoresItsIcons() {
        logIn("Me");
        // Built directly, because homePage would wait for wall items that never come.
        UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("userId", "gone")).setup().get();
        toast("用户不存在");
        // After the failed load, neither icon starts a screen.
        page.findViewById(R.id.img_right).performClick();
        page.findViewById(R.id.img_chat).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void chatWithNonFriendIsRefused() {
        User other = newUser("Other");
        logIn("Me");
        UserInfoActivity page = homePage(other.getId());
        page.findViewById(R.id.img_chat).performClick();
        // A non-friend gets this refusal toast, and no chat screen starts.
        assertEquals("你无法与TA进行聊天，请先添加好友再进行聊天", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
