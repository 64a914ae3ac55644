/*
 * Second step of sign-up, where the user sets an avatar and a nickname. Tapping the avatar opens
 * PhotoActivity for a square crop; the returned file is shown at once and uploaded through
 * OSSUpload. The uploaded URL is kept in StringCache under "avatarUrl", the shared state this
 * screen and GenderActivity both read. btn_next continues only when that URL and a non-blank
 * nickname exist, and passes the nickname on as an extra. Pressing back twice within two seconds
 * closes every activity and ends the process.
 */
package com.pelvivel.chenming.hupeng.control.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.cache.StringCache;
import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.oss.OSSUpload;
import com.eldetec.android.photoview.PhotoActivity;
import com.eldetec.android.photoview.entity.Photo;

public class FinishUserInfoActivity extends BaseActivity {

    @FindViewById(id = R.id.img_headport)
    private ImageView img_headport;

    @FindViewById(id = R.id.et_nickName)
    private EditText et_nickName;

    @FindViewById(id = R.id.btn_next)
    private Button btn_next;

    private WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiry_edit_userinfo);
        initView();
        initListener();
    }

    private void initView() {
        waitDialog = new WaitDialog(mActivity);
        // OSSUpload is given its token endpoint here, before any image can be picked, so the
        // request in onActivityResult always follows this init.
        OSSUpload.getUpload().init(mActivity, "https://api.app.example/common/alioss/distribute_token.htm");
    }

    private void initListener() {
        img_headport.setOnClickListener(clickListener);
        btn_next.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_headport:
                    // Request code 1 is the one onActivityResult checks; RATIO_X and RATIO_Y of 50
                    // ask for a 1:1 crop.
                    Intent gallery = new Intent(mActivity, PhotoActivity.class);
                    gallery.putExtra("CROP_PHTOT", true);
                    gallery.putExtra("RATIO_X", 50);
                    gallery.putExtra("RATIO_Y", 50);
                    startActivityForResult(gallery, 1);
                    break;
                case R.id.btn_next:
                    // The gate reads the cache, not this screen's own fields, so an upload counts
                    // only after onSuccess has stored its URL.
                    if (TextUtils.isEmpty(StringCache.get("avatarUrl"))) {
                        PrintUtil.toastMakeText("请您上传头像");
                        return;
                    }

                    // Trimmed, so a nickname made only of spaces is rejected like an empty one.
                    String nickName = et_nickName.getText().toString().trim();
                    if (TextUtils.isEmpty(nickName)) {
                        PrintUtil.toastMakeText("请您填写昵称");
                        return;
                    }

                    Intent intent = new Intent();
                    intent.setClass(mActivity, GenderActivity.class);
                    // GenderActivity reads this extra under the same "nickName" key.
                    intent.putExtra("nickName", nickName);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // A cancelled pick, or a result from any other request code, changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // A missing photo or an empty path ends the method before the old URL is removed,
                // so the earlier avatar still counts.
                final Photo photo = (Photo) data.getSerializableExtra("PHOTO");
                if (photo == null) {
                    return;
                }
                final String imagePath = photo.getPhotoPath();
                if (TextUtils.isEmpty(imagePath)) {
                    return;
                }
                img_headport.post(new Runnable() {
                    @Override
                    public void run() {
                        // The preview is shown from the local file at 82 dp, before the upload has
                        // finished.
                        GeekBitmap.display(img_headport, Window.toPx(82), "file://" + imagePath);
                    }
                });

                // The upload result arrives only through ossUploadCallbac. The earlier avatar's URL
                // is dropped first, so only this image's upload lets btn_next pass.
                StringCache.remove("avatarUrl");
                OSSUpload.getUpload().request("hupeng", imagePath, ossUploadCallbac);
            }
        }
    }

    /**
     * Each callback posts its work to img_headport, so the dialog and toasts are handled on the
     * main thread.
     */
    private OSSUpload.OnOSSUploadCallbac ossUploadCallbac = new OSSUpload.OnOSSUploadCallbac() {
        @Override
        public void onProgress(long currentSize, long totalSize, int progress) {
            img_headport.post(new Runnable() {
                @Override
                public void run() {
                    // Called on every progress report, so show is repeated while the upload runs.
                    waitDialog.show();
                }
            });
        }

        @Override
        public void onSuccess(final String fileUrl) {
            img_headport.post(new Runnable() {
                @Override
                public void run() {
                    waitDialog.dismiss();
                    // This is the value both btn_next and GenderActivity later read.
                    StringCache.put("avatarUrl", fileUrl);
                    Log.i("----头像地址----", fileUrl);

                }
            });
        }

        @Override
        public void onFailure() {
            img_headport.post(new Runnable() {
                @Override
                public void run() {
                    waitDialog.dismiss();
                    // The URL removed before the upload stays absent, so btn_next keeps refusing
                    // until a new upload succeeds.
                    PrintUtil.toastMakeText("上传超时，请重试");
                }
            });
        }
    };

    /**
     * True only during the two seconds after a first back press.
     */
    private boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores the repeats sent while the key is held down, so holding back
        // cannot count as a second press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isExit) {
                ActivityManager.getActivity().finishAll();
                System.exit(0);
            } else {
                isExit = true;
                PrintUtil.toastMakeText(mActivity, "再按一次退出");
                Handler handler = new Handler();
                // Press at 0 s and again at 1.5 s and the app exits; press at 0 s and at 2.5 s and
                // the second press only shows the toast again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            }
            // The back key is always consumed, so this screen never returns to the one below it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
