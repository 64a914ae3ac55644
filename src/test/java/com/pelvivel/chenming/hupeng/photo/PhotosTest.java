/*
 * Covers the photo flows from start to end, with native graphics so Bitmaps compress and decode
 * real JPEG bytes. The flows are profile completion after sign-up with a cropped avatar, the
 * PhotoActivity picker with camera, folders, preview and limits, full-screen viewing, the gender
 * step's failure path and upload retry. Each test writes its own JPEGs with image(), opens screens
 * from the Intents captured through shadowOf, and answers camera and crop requests by writing
 * files and calling receiveResult. Uploaded bytes are compared with get() against what the server
 * serves back. freshUploadClient runs before each test.
 */
package com.pelvivel.chenming.hupeng.photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.eldetec.android.geek.cache.StringCache;
import com.eldetec.android.oss.OSSUpload;
import com.eldetec.android.oss.views.UploadImageView;
import com.eldetec.android.photoview.PhotoActivity;
import com.eldetec.android.photoview.PreviewActivity;
import com.eldetec.android.photoview.entity.Photo;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.ServerBacked;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.control.MainActivity;
import com.pelvivel.chenming.hupeng.control.PhotoPreviewActivity;
import com.pelvivel.chenming.hupeng.control.group.FunTimeActivity;
import com.pelvivel.chenming.hupeng.control.user.FinishUserInfoActivity;
import com.pelvivel.chenming.hupeng.control.user.GenderActivity;
import com.pelvivel.chenming.hupeng.control.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos: picking (media store stand-in, camera and crop Intents), OSS upload, display, and the sign-up's last step. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest extends ServerBacked {

    /** Each test is a fresh app process: the upload client (a singleton that keeps the first token URL) starts unset. */
    @Before
    public void freshUploadClient() {
        // Clears the private static field that holds the upload client, so it is built again
        // against this test's server.
        ReflectionHelpers.setStaticField(OSSUpload.class, "ossUpload", null);
    }

    /** Writes a JPEG of w x h in one colour under external storage, dated {@code time}; returns its path. */
    private static String image(String path, int w, int h, int color, long time) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        // Creates nested folders such as DCIM/Camera so the JPEG can be written.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The modified time sets picker order: the grids list newer photos first, so with the
        // times used here a comes before b and b before c.
        f.setLastModified(time);
        return f.getPath();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The Intent is used as the assertion message, so a wrong target shows the whole Intent.
        assertEquals(intent.toString(), type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void tap(Activity a, int grid, int position) {
        AdapterView<?> v = a.findViewById(grid);
        // Builds the item view from the adapter and sends the click through the AdapterView's item
        // listener, with the position also used as the id.
        v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent login(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phoneNum)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText("password1");
        login.findViewById(R.id.btn_login).performClick();
        // peek leaves the Intent queued, so the next line can take it once it exists.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The next screen depends on the account's state: a fresh registration leads to
        // FinishUserInfoActivity, a completed profile to MainActivity.
        return shadowOf(login).getNextStartedActivity();
    }

    /** The file behind a media store Uri (the system camera writes its shot there). */
    private static String file(Activity a, android.net.Uri uri) {
        // Reads the DATA column, the file path behind the media store entry; try-with-resources
        // closes the cursor.
        try (android.database.Cursor c = a.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A7: avatar picked, cropped by the system and uploaded; nickname; gender; the complete user; main screen. */
    @Test
    public void completeProfileAfterSignUp() throws Exception {
        String mobile = "13800000001";
        call("account/send_sms.htm", "mobileNo", mobile, "type", "register");
        // Registers through the server with the code from StubServer.lastCode for that number, so
        // the first login lands on profile completion.
        call("account/register.htm", "mobileNo", mobile, "checkCode", StubServer.lastCode(mobile), "password", "password1", "step", "2");
        // An 80x60 photo is the only picture, so grid index 1 (after the camera tile at 0) is this
        // shot.
        String shot = image("DCIM/Camera/IMG_1.jpg", 80, 60, 0xFF3366CC, 1_000_000L);
        FinishUserInfoActivity finish = open(FinishUserInfoActivity.class, login(mobile));

        finish.findViewById(R.id.img_headport).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(finish).getNextStartedActivityForResult();
        PhotoActivity picker = open(PhotoActivity.class, gallery.intent);
        tap(picker, R.id.grid_view, 1);
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).clearNextStartedActivities(); // the picker and the crop are answered by hand: later waits look for new screens
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("file://" + shot, crop.getDataString());
        assertEquals(50, crop.getIntExtra("aspectX", 0));
        String cut = ((android.net.Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The test plays the cropper by writing a 50x50 JPEG to the output path the crop request
        // named.
        Files.copy(new File(image("DCIM/crop.jpg", 50, 50, 0xFF3366CC, 0)).toPath(), new File(cut).toPath());
        // An OK crop result makes the picker finish with its result, which is then passed back to
        // the profile screen.
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertTrue(picker.isFinishing());
        shadowOf(finish).receiveResult(gallery.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The avatar upload finishes once avatarUrl is stored; the stored key begins with
        // "hupeng/".
        waitFor(() -> !StringCache.isEmpty("avatarUrl"));
        assertTrue(StringCache.get("avatarUrl").startsWith("hupeng/"));

        ((EditText) finish.findViewById(R.id.et_nickName)).setText("Lin");
        finish.findViewById(R.id.btn_next).performClick();
        // The gender step is opened from the Intent that the next button started.
        GenderActivity gender = open(GenderActivity.class, shadowOf(finish).getNextStartedActivity());
        ((RadioButton) gender.findViewById(R.id.rbtn_man)).setChecked(true);
        gender.findViewById(R.id.btn_commit).performClick();
        // Submitting is asynchronous, so the test waits for the main screen Intent.
        waitFor(() -> shadowOf(gender).peekNextStartedActivity() != null);
        MainActivity main = open(MainActivity.class, shadowOf(gender).getNextStartedActivity());
        JSONObject home = call("user/user_home.htm", "accessToken", UserCache.getUser().getAccessToken()).getJSONObject("data");
        assertEquals("Lin", home.getString("nickName"));
        assertEquals("male", home.getString("sex"));
        // After the gender step the cached user's register state is "normal", which ends the
        // sign-up flow.
        assertEquals("normal", UserCache.getUser().getRegisterState());
        // The server serves back exactly the bytes of the cropped file, so the upload sent the
        // crop and not the original shot.
        assertArrayEquals(Files.readAllBytes(new File(cut).toPath()), get(home.getString("avatarUrl")));
        ImageView avatar = main.findViewById(R.id.img_headport);
        // The avatar is drawn through the image loader's rounded displayer, and the project photo
        // through a fading TransitionDrawable.
        waitFor(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        waitFor(() -> ((ImageView) main.findViewById(R.id.project_photo)).getDrawable() instanceof TransitionDrawable);
        // A second login now goes straight to MainActivity because the profile is complete.
        assertEquals(MainActivity.class.getName(), login(mobile).getComponent().getClassName());
    }

    /** U14: albums popup, camera tile, multi-select with counters, preview, and the list handed back. */
    @Test
    public void pickPhotos() throws Exception {
        String a = image("DCIM/Camera/a.jpg", 40, 30, 0xFFFF0000, 3_000_000L);
        String b = image("Pictures/Trip/b.jpg", 40, 30, 0xFF00FF00, 2_000_000L);
        String c = image("Pictures/Trip/c.jpg", 40, 30, 0xFF0000FF, 1_000_000L);
        PhotoActivity picker = open(PhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("SELECT_PHOTO_NUM", 3));
        AdapterView<?> grid = picker.findViewById(R.id.grid_view);
        // The count of 4 is the camera tile plus the three photos across both folders.
        assertEquals(4, grid.getAdapter().getCount());

        tap(picker, R.id.grid_view, 0);
        // Tile 0 is the camera and starts an image capture for result.
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT holds a media store Uri, so its file path is looked up before writing the
        // shot there.
        String shot = file(picker, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Files.write(new File(shot).toPath(), Files.readAllBytes(new File(a).toPath()));
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The new shot joins the grid (5 tiles) and is selected at once, giving 1 of 3.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("完成(1/3)", text(picker, R.id.complete));

        picker.findViewById(R.id.show_folder).performClick();
        ListView folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photo_folder);
        // The folder popup lists three entries; entry 2 switches the grid to the Trip folder.
        assertEquals(3, folders.getAdapter().getCount());
        folders.performItemClick(null, 2, 2);
        assertEquals("Trip", text(picker, R.id.show_folder));
        // The folder view shows the folder's two photos without a camera tile, so index 1 is c,
        // the older one.
        assertEquals(2, grid.getAdapter().getCount());
        tap(picker, R.id.grid_view, 1);
        // The shot stays selected across the folder switch, so the counters reach 2.
        assertEquals("完成(2/3)", text(picker, R.id.complete));
        assertEquals("预览(2)", text(picker, R.id.preview));

        picker.findViewById(R.id.preview).performClick();
        PreviewActivity preview = open(PreviewActivity.class, shadowOf(picker).getNextStartedActivity());
        // The preview opens on the first selected photo out of two.
        assertEquals("1/2", text(preview, R.id.title));

        picker.findViewById(R.id.complete).performClick();
        // The returned PHOTOS list keeps selection order: the camera shot, then c.
        List<Photo> picked = (List<Photo>) shadowOf(picker).getResultIntent().getSerializableExtra("PHOTOS");
        assertEquals(shot, picked.get(0).getPhotoPath());
        assertEquals(c, picked.get(1).getPhotoPath());
        assertTrue(picker.isFinishing());
    }

    /** U2: a ";"-list of stored pictures full-screen, opened at the tapped one, with "i/n". */
    @Test
    public void viewPhotosFullScreen() {
        String wall = "http://img.bucket.example//catalogue/a.jpg;http://img.bucket.example//catalogue/b.jpg;http://img.bucket.example//catalogue/c.jpg";
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class,
                new Intent().putExtra("photoWall", wall).putExtra("position", "1")).setup().get();
        assertEquals("2/3", text(preview, R.id.title));
        android.support.v4.view.ViewPager pager = preview.findViewById(R.id.view_pager);
        // Changing the page updates the title to the new index.
        pager.setCurrentItem(2);
        assertEquals("3/3", text(preview, R.id.title));
        ImageView page = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.image);
        // Waits for the page's picture to load from the image host into a BitmapDrawable.
        waitFor(() -> page.getDrawable() instanceof BitmapDrawable);
    }

    /** The picker's rules: nothing picked gives "请选择照片"; a full selection ignores further taps; one photo returns at once. */
    @Test
    public void pickerLimits() throws Exception {
        String a = image("DCIM/Camera/a.jpg", 40, 30, 0xFFFF0000, 3_000_000L);
        image("DCIM/Camera/b.jpg", 40, 30, 0xFF00FF00, 2_000_000L);
        image("DCIM/Camera/c.jpg", 40, 30, 0xFF0000FF, 1_000_000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class);
        // A copy of the base Intent with a limit of 2; the base Intent is reused later without any
        // limit.
        PhotoActivity picker = open(PhotoActivity.class, new Intent(intent).putExtra("SELECT_PHOTO_NUM", 2));
        // Completing with nothing selected shows a toast and keeps the picker open.
        picker.findViewById(R.id.complete).performClick();
        assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        // The third tap comes after the limit of 2 is reached and changes nothing, so 2 photos are
        // returned.
        for (int i = 1; i <= 3; i++) tap(picker, R.id.grid_view, i);
        assertEquals("完成(2/2)", text(picker, R.id.complete));
        picker.findViewById(R.id.complete).performClick();
        assertEquals(2, ((List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("PHOTOS")).size());

        // Without SELECT_PHOTO_NUM the picker runs in single mode: the complete button is hidden,
        // and one tap returns a "PHOTO" extra and finishes.
        PhotoActivity single = open(PhotoActivity.class, intent);
        assertEquals(View.GONE, single.findViewById(R.id.complete).getVisibility());
        tap(single, R.id.grid_view, 1);
        assertEquals(a, ((Photo) shadowOf(single).getResultIntent().getSerializableExtra("PHOTO")).getPhotoPath());
        assertTrue(single.isFinishing());
    }

    /** The sign-up's gender step with the backend out of reach: the wait ends, so the screen can be used again. */
    @Test
    public void genderStepEndsItsWaitWhenTheSubmitFails() {
        logIn("Lin");
        GenderActivity gender = Robolectric.buildActivity(GenderActivity.class, new Intent().putExtra("nickName", "Lin")).setup().get();
        // The server is stopped after the screen is built, so only the submit fails.
        server.stop();
        try {
            gender.findViewById(R.id.btn_commit).performClick();
            // The most recent dialog is the wait dialog shown by the submit; the test passes once
            // it is dismissed.
            Dialog wait = ShadowDialog.getLatestDialog();
            waitFor(() -> !wait.isShowing());
        } finally {
            // Restarting in finally keeps the server up for the later tests even if the wait times
            // out.
            startServer();
        }
    }

    /** A failed upload (backend out of reach) shows "重新上传" on its tile; tapping it uploads again once it is back. */
    @Test
    public void uploadRetriesAfterFailure() throws Exception {
        String a = image("DCIM/Camera/a.jpg", 40, 30, 0xFFFF0000, 3_000_000L);
        FunTimeActivity fun = Robolectric.buildActivity(FunTimeActivity.class, new Intent().putExtra("type", "fun")).setup().get();
        GridLayout grid = fun.findViewById(R.id.gridLayout);
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(fun).getNextStartedActivityForResult();
        // The FUN screen's first tile opens the picker with a limit of 9.
        assertEquals(9, pick.intent.getIntExtra("SELECT_PHOTO_NUM", 0));
        PhotoActivity picker = open(PhotoActivity.class, pick.intent);
        tap(picker, R.id.grid_view, 1);
        picker.findViewById(R.id.complete).performClick();
        // The server stops before the pick is handed back, so the upload that the result starts
        // fails.
        server.stop();
        shadowOf(fun).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        UploadImageView tile = (UploadImageView) grid.getChildAt(0);
        TextView pct = tile.findViewById(R.id.pct);
        waitFor(() -> "重新上传".equals(pct.getText().toString()));
        // After the failure the tile still reports isUploading, while its label offers a retry.
        assertTrue(tile.isUploading());

        startServer();
        // Tapping the label uploads again now that the server is back; the label hides when the
        // upload finishes.
        pct.performClick();
        waitFor(() -> pct.getVisibility() == View.GONE);
        assertFalse(tile.isUploading());
        // The tile's image key, fetched from the image host, returns the original file's bytes.
        assertArrayEquals(Files.readAllBytes(new File(a).toPath()), get("http://img.bucket.example//" + tile.getImageUrl()));
    }
}
