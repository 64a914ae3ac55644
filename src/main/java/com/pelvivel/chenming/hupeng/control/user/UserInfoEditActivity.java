/*
 * Shows and edits the signed-in user's profile: on create it fetches the home page data, then
 * fills a grid with the avatar cell, one cell per saved photo-wall image and a trailing add cell,
 * and fills the nickname, birthday, city and signature labels. Tapping a row opens a child screen
 * or a date dialog, and onActivityResult applies each result by request code, either updating the
 * cache and labels or sending an edit through update. Newly picked photos are inserted before the
 * add cell and start uploading, and the right bar button then joins their URLs and posts them. Two
 * application-wide counters link grid positions across these steps: TotalPhotoSize counts cells
 * already saved, and PhotoSize counts photos picked but not yet posted.
 */
package com.pelvivel.chenming.hupeng.control.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.dialog.DateDialog;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.PhotoWall;
import com.pelvivel.chenming.hupeng.entity.User;
import com.pelvivel.chenming.hupeng.entity.UserHomePage;
import com.pelvivel.chenming.hupeng.view.ItemAvgUploadView;
import com.pelvivel.chenming.hupeng.view.ItemCoverUploadView;
import com.pelvivel.chenming.hupeng.view.ItemUploadImageView;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.oss.OSSUpload;
import com.eldetec.android.photoview.PhotoActivity;
import com.eldetec.android.photoview.entity.Photo;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑个人资料
 */
public class UserInfoEditActivity extends BaseActivity {
    @FindViewById(id = R.id.layout_nickName)
    private RelativeLayout layout_nickName;
    @FindViewById(id = R.id.layout_birthday)
    private RelativeLayout layout_birthday;
    @FindViewById(id = R.id.layout_address)
    private RelativeLayout layout_address;
    @FindViewById(id = R.id.layout_signature)
    private RelativeLayout layout_signature;
    @FindViewById(id = R.id.tv_nickName)
    private TextView tv_nickName;
    @FindViewById(id = R.id.tv_birthday)
    private TextView tv_birthday;
    @FindViewById(id = R.id.tv_address)
    private TextView tv_address;
    @FindViewById(id = R.id.tv_signature)
    private TextView tv_signature;
    /**
     * Cached user loaded in initView; its id drives the home page request, and it is written back
     * to UserCache after nickname, birthday and signature changes.
     */
    private User user;
    @FindViewById(id = R.id.gridLayout)
    private GridLayout gridLayout;
    /**
     * Photos returned by the picker for request 9; addData turns each into an uploading cell and
     * Release only checks whether the list is empty.
     */
    private List<Photo> photos;
    private GridLayout.LayoutParams param;
    /**
     * Side length in pixels of one grid cell, computed once in onCreate before any cell is built.
     */
    private int Width;
    private WaitDialog waitDialog;
    /**
     * Trailing add-photo cell, kept as the last child of gridLayout, so new cells go in at
     * childCount - 1 and every child count includes it.
     */
    private LinearLayout addLayout;
    private UserHomePage userHomePage;
    private DateDialog dateDialog;
    /**
     * Avatar first, then each saved wall photo; its size seeds TotalPhotoSize.
     */
    private ArrayList<PhotoWall> photoWallList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiry_userinfo);
        // Four cells per row: if the screen is 1080 px wide and toPx(25) is 75 px, each cell is
        // (1080 - 75) / 4 = 251 px.
        Width = (Window.getWith() - Window.toPx(25)) / 4;
        // initBar must run before initView, which sets text and visibility on the bar views.
        initBar();
        initView();
        initData();
        initListener();
    }

    /*
     * 初始化View
     */
    private void initView() {
        bar_title.setText("个人主页");
        bar_right.setVisibility(View.GONE);
        bar_right.setText("完成");
        user = UserCache.getUser();
        waitDialog = new WaitDialog(mActivity);
        photos = new ArrayList<Photo>();
        photoWallList = new ArrayList<>();
        // Sets up the shared upload helper with its token endpoint before any image upload can
        // start.
        OSSUpload.getUpload().init(mActivity, "https://api.photowall.example/common/alioss/distribute_token.htm");
    }

    /**
     * Only a successful reply builds the grid and labels through addContentView, so addLayout and
     * TotalPhotoSize stay unset until then.
     */
    private void initData() {
        waitDialog.show();
        UserBo.homePage(user.getId(), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    userHomePage = new UserHomePage();
                    userHomePage = result.getObj(UserHomePage.class);
                    addContentView();
                } else {
                    result.printErrorMsg();
                }
            }
        });

    }

    private void addContentView() {
        // The avatar always takes index 0 of photoWallList and of the grid, which is why
        // onActivityResult treats index 0 as the avatar cell.
        PhotoWall avg = new PhotoWall();
        avg.setAuditState(userHomePage.getAvatarUrlAudit());
        avg.setPhptoWall(userHomePage.getAvatarUrl());
        photoWallList.add(avg);
        if (userHomePage.getPhotoWallFormList() != null) {
            for (int i = 0; i < userHomePage.getPhotoWallFormList().size(); i++) {
                PhotoWall photoWall = new PhotoWall();
                photoWall.setAuditState(userHomePage.getPhotoWallFormList().get(i).getAuditState());
                photoWall.setPhptoWall(userHomePage.getPhotoWallFormList().get(i).getPhptoWall());
                photoWallList.add(photoWall);
            }
        }
        // Counts the avatar plus saved wall photos, which is the child index of the first new
        // upload cell; e.g. the avatar and 3 wall photos give 4, so Release starts reading at
        // child 4.
        BaseApplication.getInstance().TotalPhotoSize = photoWallList.size();
        for (int i = 0; i < photoWallList.size(); i++) {
            // Adds a resize query to each stored URL so the thumbnail is fetched at a fixed size
            // instead of full resolution.
            String photoWall = photoWallList.get(i).getPhptoWall() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90";
            // The first cell uses the avatar view and is square; every other cell uses the cover
            // view, made toPx(9) taller than it is wide.
            if (i == 0) {
                ItemAvgUploadView avgView = new ItemAvgUploadView(mActivity);
                avgView.setImageData(Window.toPx(2), photoWall);
                param = new GridLayout.LayoutParams();
                param.width = Width;
                param.height = Width;
                param.setMargins(Window.toPx(5), 0, 0, 0);
                avgView.setViewGroup(gridLayout);
                gridLayout.addView(avgView, i, param);
            } else {
                ItemCoverUploadView itemCoverUploadView = new ItemCoverUploadView(mActivity);
                itemCoverUploadView.setImageData(Window.toPx(2), photoWall);
                itemCoverUploadView.setViewGroup(gridLayout);
                param = new GridLayout.LayoutParams();
                param.width = Width;
                param.height = Width + Window.toPx(9);
                param.setMargins(Window.toPx(5), 0, 0, 0);
                gridLayout.addView(itemCoverUploadView, i, param);
            }
        }

        // Inflated without a parent, so its layout size is not taken from the XML; the minimum
        // width and height keep it the same size as the other cells.
        addLayout = (LinearLayout) mInflater.inflate(R.layout.uplate_pic_min_left, null);
        addLayout.setMinimumWidth(Width);
        addLayout.setMinimumHeight(Width);
        gridLayout.addView(addLayout, gridLayout.getChildCount());
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PhotoActivity.class);
                // Lets the picker choose 9 minus the current child count, which includes the add
                // cell; e.g. the avatar, 3 photos and the add cell make 5 children, so 4 more can
                // be picked.
                intent.putExtra("SELECT_PHOTO_NUM", 9 - gridLayout.getChildCount());
                startActivityForResult(intent, 9);
            }
        });
        // Hides the add cell once the avatar and wall photos together reach 8.
        if (photoWallList.size() >= 8) {
            addLayout.setVisibility(View.GONE);
        }
        tv_nickName.setText(userHomePage.getNickName());
        if (!TextUtils.isEmpty(userHomePage.getBirthday())) {
            tv_birthday.setText(userHomePage.getBirthday());
        }
        // An empty city shows a placeholder, while an empty birthday or signature keeps the
        // layout's default text.
        if (TextUtils.isEmpty(userHomePage.getCityName())) {
            tv_address.setText("未填写");
        } else {
            tv_address.setText(userHomePage.getCityName());
        }
        if (!TextUtils.isEmpty(userHomePage.getSignature())) {
            tv_signature.setText(userHomePage.getSignature());
        }
    }

    /*
     * 初始化事件监听
     */
    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        bar_right.setOnClickListener(clickListener);
        layout_nickName.setOnClickListener(clickListener);
        layout_birthday.setOnClickListener(clickListener);
        layout_address.setOnClickListener(clickListener);
        layout_signature.setOnClickListener(clickListener);
        // Whenever the grid lays out again with at most 8 children, a hidden add cell is shown
        // again; the null check covers layouts that happen before addContentView runs.
        gridLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (gridLayout.getChildCount() <= 8 && addLayout != null && addLayout.getVisibility() == View.GONE) {
                    addLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /*
     * 添加数据
     */
    private void addData() {
        // Each picked photo becomes an uploading cell inserted just before the add cell, and the
        // right bar button appears so the new batch can be posted.
        if (photos != null) {
            bar_right.setVisibility(View.VISIBLE);
            for (Photo p : photos) {
                ItemUploadImageView uploadImageView = new ItemUploadImageView(mActivity);
                uploadImageView.upload("hupeng", p.getPhotoPath());
                uploadImageView.setViewGroup(gridLayout);
                GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                param.width = Width;
                param.height = Width + Window.toPx(9);
                param.setMargins(Window.toPx(5), 0, 0, 0);
                gridLayout.addView(uploadImageView, gridLayout.getChildCount() - 1, param);
            }
        }
    }

    /**
     * Posts the URLs of cells added since the last save, which sit at child indices TotalPhotoSize
     * through TotalPhotoSize + PhotoSize - 1; a cell still uploading stops it with a toast.
     */
    private void Release() {
        if (photos.size() == 0) {
            PrintUtil.toastMakeText("请上传图片");
        } else {
            String img = "";
            // Any exception while reading cells, such as a failed cast or a missing child, is
            // printed and the loop ends with the URLs gathered so far.
            try {
                for (int i = 0; i < BaseApplication.getInstance().PhotoSize; i++) {
                    ItemUploadImageView item = (ItemUploadImageView) (gridLayout.getChildAt(BaseApplication.getInstance().TotalPhotoSize + i));
                    if (item.isUploading()) {
                        PrintUtil.toastMakeText("图片正在上传中");
                        return;
                    }
                    img = img + item.getImageUrl() + ";";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(img)) {
                PrintUtil.toastMakeText("请上传图片");
            } else {
                // Drops the trailing ';' left by the loop, e.g. "a;b;" becomes "a;b".
                img = img.substring(0, img.length() - 1);
                waitDialog.show();
                UserBo.photowall(img, new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        waitDialog.dismiss();
                        if (result.isSuccess()) {
                            bar_right.setVisibility(View.GONE);
                            // On success the pending count resets and TotalPhotoSize becomes every
                            // child except the add cell, so the next batch starts after the cells
                            // just posted.
                            BaseApplication.getInstance().PhotoSize = 0;
                            BaseApplication.getInstance().TotalPhotoSize = gridLayout.getChildCount() - 1;
                            PrintUtil.toastMakeText("上传成功");
                        } else {
                            result.printErrorMsg();
                        }
                    }

                });
            }
        }
    }

    /*
     * 保存数据
     */
    private void update(final String nickName, final String province, final String city, final String avatarUrl, final String birthday, final String signature) {
        // Sends one profile edit; callers pass null for fields they are not changing, and only the
        // birthday is mirrored into the cached user and its label on success.
        waitDialog.show();
        UserBo.editUserInfo(nickName, province, city, avatarUrl, birthday, signature, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    if (!TextUtils.isEmpty(birthday)) {
                        user.setBirthday(birthday);
                        UserCache.putUser(user);
                        tv_birthday.setText(birthday);
                    }
                    PrintUtil.toastMakeText("修改成功");
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * Routes clicks by view id; request codes 1, 3, 4 and 9 started here and in the add cell are
     * handled in onActivityResult.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_nickName:
                    startActivityForResult(new Intent(mActivity, UpdateNameActivity.class), 1);
                    break;
                case R.id.layout_birthday:
                    dateDialog = new DateDialog(mActivity);
                    dateDialog.show();
                    dateDialog.setDateConfirmListener(new DateDialog.DateConfirmListener() {
                        @Override
                        public void confirm(String year, String month, String day) {
                            // Joins the dialog's strings as year-month-day, e.g. 1990, 05, 12
                            // gives "1990-05-12", and saves the birthday alone.
                            update(null, null, null, null, year + "-" + month + "-" + day, null);
                        }
                    });
                    break;
                case R.id.layout_address:
                    startActivityForResult(new Intent(mActivity, CityListActivity.class), 3);
                    break;
                case R.id.layout_signature:
                    Intent signatureIntent = new Intent();
                    signatureIntent.setClass(mActivity, UserSignature.class);
                    signatureIntent.putExtra("signature", tv_signature.getText().toString());
                    startActivityForResult(signatureIntent, 4);
                    break;
                case R.id.bar_left:
                    Intent intent = new Intent();
                    // Finishes with RESULT_OK, the same result onKeyDown gives for the back key.
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.bar_right:
                    // With no picked photos pending the button just closes the screen; otherwise
                    // it posts them through Release.
                    if (BaseApplication.getInstance().PhotoSize == 0) {
                        setResult(RESULT_OK);
                        finish();
                    } else
                        Release();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Dispatches by request code; any result other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 6 re-uploads an edited new-photo cell at the returned index; index 0 is
                // left to the avatar branch after the switch.
                case 6:
                    Photo editPhotoloc = (Photo) data.getSerializableExtra("PHOTO");
                    int indexloc = data.getIntExtra("index", -1);
                    if (indexloc > 0) {
                        ItemUploadImageView item = (ItemUploadImageView) (gridLayout.getChildAt(indexloc));
                        item.upload("hupeng", editPhotoloc.getPhotoPath());
                    }
                    break;
                case 7:
                    break;
                // Request 8 does the same for a saved wall-photo cell, which is a cover view.
                case 8:
                    Photo editPhoto = (Photo) data.getSerializableExtra("PHOTO");
                    int index = data.getIntExtra("index", -1);
                    if (index > 0) {
                        ItemCoverUploadView item = (ItemCoverUploadView) (gridLayout.getChildAt(index));
                        item.upload("hupeng", editPhoto.getPhotoPath());
                    }
                    break;
                case 9:
                    // The picker returns either a list under PHOTOS or a single PHOTO; a single
                    // photo replaces the list contents.
                    if (data.getSerializableExtra("PHOTOS") != null) {
                        photos = (List<Photo>) data.getSerializableExtra("PHOTOS");
                    }
                    Photo photo = (Photo) data.getSerializableExtra("PHOTO");
                    if (photo != null) {
                        photos.clear();
                        photos.add(photo);
                    }
                    // PhotoSize keeps adding across picks until Release resets it after a
                    // successful post.
                    BaseApplication.getInstance().PhotoSize = BaseApplication.getInstance().PhotoSize + photos.size();
                    // Hides the add cell when current children plus the new photos reach 8, e.g. 5
                    // children and 3 photos.
                    if (gridLayout.getChildCount() + photos.size() >= 8) {
                        addLayout.setVisibility(View.GONE);
                    }
                    addData();
                    break;
                case 1:
                    user.setNickName(data.getStringExtra("nickName"));
                    UserCache.putUser(user);
                    tv_nickName.setText(data.getStringExtra("nickName"));
                    // Pushes the new nickname into the RongIM user info cache so chat screens show
                    // it.
                    UserInfo info = new UserInfo(user.getId(), user.getNickName(), Uri.parse(user.getAvatarUrl()));
                    RongIM.getInstance().refreshUserInfoCache(info);
                    break;
                case 3:
                    tv_address.setText(data.getStringExtra("city"));
                    // The city label changes at once, while the server receives the province and
                    // city ids.
                    update(null, data.getStringExtra("provinceId"), data.getStringExtra("cityId"), null, null, null);
                    break;
                case 4:
                    // The signature screen has already saved the text on the server, so only the
                    // cache and label change here.
                    user.setSignature(data.getStringExtra("signature"));
                    UserCache.putUser(user);
                    tv_signature.setText(data.getStringExtra("signature"));
                    break;
            }
            // the avatar (index 0) may be edited from request 6 or 7
            if (requestCode == 6 || requestCode == 7) {
                // Runs after the switch, so request 6 or 7 with index 0 reaches this avatar branch
                // instead of the photo-cell branch.
                Photo editAvg = (Photo) data.getSerializableExtra("PHOTO");
                int num = data.getIntExtra("index", -1);
                if (num == 0) {
                    ItemAvgUploadView item = (ItemAvgUploadView) (gridLayout.getChildAt(num));
                    item.upload("hupeng", editAvg.getPhotoPath());
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the left bar button, finishing with RESULT_OK, and the method then
        // returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

}
