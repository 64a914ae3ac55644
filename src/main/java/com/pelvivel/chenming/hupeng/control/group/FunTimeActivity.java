/*
 * Screen for composing a post: text plus pictures chosen through PhotoActivity, each starting its
 * upload as soon as it is added, then sent as a FUN moment, a plain post or, when type is
 * "funActivity", a review. onCreate reads companionId, projectId and type from the intent,
 * initView builds the grid with a trailing add tile, and initListener wires the bar buttons, the
 * tile, the text watcher and the grid layout listener. Picked photos arrive in onActivityResult,
 * which refills photos and has initData insert one uploading tile per photo ahead of the add tile.
 * Release reads the image URLs back from those tiles, joins them and calls UserBo, and the
 * activity finishes with RESULT_OK on success.
 */
package com.pelvivel.chenming.hupeng.control.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.utils.CommUtils;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.oss.OSSUpload;
import com.eldetec.android.oss.views.UploadImageView;
import com.eldetec.android.photoview.PhotoActivity;
import com.eldetec.android.photoview.entity.Photo;

import java.util.ArrayList;
import java.util.List;

public class FunTimeActivity extends BaseActivity {
    @FindViewById(id = R.id.et_content)
    private EditText et_content;
    @FindViewById(id = R.id.gridLayout)
    private GridLayout gridLayout;
    @FindViewById(id = R.id.ckbox)
    private CheckBox ckbox;

    /**
     * Add tile inflated in initView; it is the first child added and every upload tile is inserted
     * at index 0, so it stays the last child, which Release's loop bound and the child-count
     * checks rely on.
     */
    private LinearLayout addLayout;
    private String projectId; //项目ID
    private String imgUrl; //图片链接
    /**
     * Holds only the photos from the latest pick, because onActivityResult replaces or clears it;
     * Release and the publish-button rule test it for emptiness, not the grid.
     */
    private List<Photo> photos;
    /**
     * Side of one square grid cell in pixels, so that three cells plus margins fit the screen
     * width.
     */
    private int cellWidth;
    private WaitDialog waitDialog;
    private String companionId;
    private String type;
    /**
     * Set only in Release and only while layout_view is shown, which happens just for type "fun";
     * for the other types it keeps its default null and is sent as null.
     */
    private String isSynchronous; //是否同步

    @FindViewById(id = R.id.layout_view)
    private LinearLayout layout_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funtime);
        // Screen width minus 42dp, split in three; e.g. a 1080px screen where toPx(42) gives 126
        // yields (1080 - 126) / 3 = 318.
        cellWidth = (CommUtils.getWitdh(mActivity) - Window.toPx(42))/3;
        companionId = getIntent().getStringExtra("companionId");
        projectId = getIntent().getStringExtra("projectId");
        type = getIntent().getStringExtra("type");
        initBar();
        initView();
        initListener();
    }

    private void initView() {
        // The sync checkbox sits inside layout_view, so only a "fun" post can offer it; the other
        // two branches hide it and differ only in title.
        if (type.equals("fun")){
            bar_title.setText("发布FUN时刻");
            layout_view.setVisibility(View.VISIBLE);
        }else if (type.equals("funActivity")){
            bar_title.setText("评价");
            layout_view.setVisibility(View.GONE);
        }else {
            bar_title.setText("发布动态");
            layout_view.setVisibility(View.GONE);
        }

        bar_right.setText("发布");
        waitDialog = new WaitDialog(mActivity);
        photos = new ArrayList<>();
        OSSUpload.getUpload().init(mActivity,"https://api.app.example/common/alioss/distribute_token.htm");
        // The add tile is inflated with no parent, so its image is resized by hand to one square
        // cell before it joins the grid.
        addLayout = (LinearLayout) mInflater.inflate(R.layout.uplate_pic,null);
        final ImageView add_member = addLayout.findViewById(R.id.add_member);
        LinearLayout.LayoutParams linerParams = (LinearLayout.LayoutParams)add_member.getLayoutParams();
        linerParams.width = cellWidth;
        linerParams.height = cellWidth;
        add_member.setLayoutParams(linerParams);
        gridLayout.addView(addLayout);
    }

    /**
     * Refreshes the publish button with the same rule as afterTextChanged, then adds an uploading
     * tile for every photo in the current pick without touching tiles already in the grid.
     */
    private void initData() {
        if (photos!=null){
            if (TextUtils.isEmpty(et_content.getText().toString()) || photos.size() <= 0) {
                bar_right.setClickable(false);
                bar_right.setBackgroundResource(R.drawable.button_radiu_gray);
            } else {
                bar_right.setClickable(true);
                bar_right.setBackgroundResource(R.drawable.button_radiu_yellow);
            }
            // Inserting each tile at index 0 keeps the add tile last; the tiles of one pick
            // therefore end up in reverse order ahead of older ones.
            for (int i = 0; i < photos.size(); i++) {
                UploadImageView uploadImageView = new UploadImageView(mActivity);
                uploadImageView.setViewGroup(gridLayout);
                uploadImageView.upload("hupeng",photos.get(i).getPhotoPath().replace("file://",""),false,0);
                GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                // Upload tiles are 6dp wider and 9dp taller than the add tile's image.
                param.width = cellWidth + Window.toPx(6);
                param.height = cellWidth + Window.toPx(9);
                gridLayout.addView(uploadImageView, 0, param);
            }
        }
    }

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        bar_right.setOnClickListener(clickListener);
        bar_right.setClickable(false);
        bar_right.setOnClickListener(clickListener);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,PhotoActivity.class);
                // Asks the picker for the slots left out of 9; childCount includes the add tile,
                // hence the +1, e.g. 3 photos give 4 children and 9 - 4 + 1 = 6.
                intent.putExtra("SELECT_PHOTO_NUM",9-gridLayout.getChildCount()+1);
                // Request code 9; onActivityResult does not check it and handles any RESULT_OK.
                startActivityForResult(intent,9);
            }
        });
        et_content.addTextChangedListener(textWatcher);
        gridLayout.addOnLayoutChangeListener(layoutChangeListener);
    }

    /** 事件监听 */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.bar_left:
                    finish();
                    break;
                case R.id.bar_right:
                    Release();
                    break;
            }
        }
    };

    /** 发布 */
    private void Release(){
        // An empty latest pick stops publishing even when earlier tiles are still in the grid.
        if (photos.size() == 0) {
            PrintUtil.toastMakeText("请上传图片");
            return;
        }else {
            String img = "";
            // Minus one skips the trailing add tile, so each child visited is an UploadImageView.
            int count = gridLayout.getChildCount() - 1;
            for (int i = 0; i < count; i++) {
                UploadImageView uploadImageView = (UploadImageView) gridLayout.getChildAt(i);
                // One tile still uploading aborts the whole publish, since its URL is not yet
                // available.
                if (uploadImageView.isUploading()){
                    PrintUtil.toastMakeText("图片正在上传中");
                    return;
                }
                imgUrl = uploadImageView.getImageUrl();
                img = img + imgUrl + ";";
            }

            if (TextUtils.isEmpty(img)){
                PrintUtil.toastMakeText("请上传图片");
                return;
            }
            // Drops the trailing separator, e.g. "a;b;" becomes "a;b"; the isEmpty check above
            // guarantees there is one to drop.
            img = img.substring(0, img.length() - 1);

            // The checkbox is read only while its container is visible, i.e. for "fun" posts.
            if (layout_view.getVisibility() == View.VISIBLE){
                if (ckbox.isChecked()){
                    isSynchronous = "y";
                }else {
                    isSynchronous = "n";
                }
            }

            // Both branches dismiss this dialog first in their callback, so it closes on failure
            // as well as on success.
            waitDialog.show();
            // A review goes to releaseReview with the app's orderId and "activity" in place of
            // companionId and type.
            if (type.equals("funActivity")){
                UserBo.releaseReview(projectId, BaseApplication.getInstance().orderId,
                        "activity",isSynchronous,img,et_content.getText().toString(), null, new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                waitDialog.dismiss();
                                if (result.isSuccess()){
                                    PrintUtil.toastMakeText("评价成功");
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    // RESULT_OK tells the calling screen that a post or review
                                    // went through.
                                    finish();
                                }else {
                                    result.printErrorMsg();
                                }
                            }
                        });
            }else {
                UserBo.release(projectId, companionId,
                        type,isSynchronous,img,et_content.getText().toString(), null, new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                waitDialog.dismiss();
                                if (result.isSuccess()){
                                    PrintUtil.toastMakeText("发布成功");
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }else {
                                    result.printErrorMsg();
                                }
                            }
                        });
            }

        }
    }

    /** 内容监听 */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Publishing is enabled only when the text is non-empty and the latest pick has at
            // least one photo; otherwise the button turns gray and ignores taps.
            if (TextUtils.isEmpty(et_content.getText().toString()) || photos.size() <= 0) {
                bar_right.setClickable(false);
                bar_right.setBackgroundResource(R.drawable.button_radiu_gray);
            } else {
                bar_right.setClickable(true);
                bar_right.setBackgroundResource(R.drawable.button_radiu_yellow);
            }
        }
    };

    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Counterpart of the hide in onActivityResult: whenever the grid lays out with 9 or
            // fewer children, i.e. at most 8 photos plus the add tile, a hidden add tile is shown
            // again.
            if (gridLayout.getChildCount()<=9 && addLayout != null){
                if (addLayout.getVisibility() == View.GONE){
                    addLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            if (data.getSerializableExtra("PHOTOS") != null){
                // A multi-photo result replaces the list object outright rather than appending to
                // it.
                photos = (List<Photo>) data.getSerializableExtra("PHOTOS");
            }
            // A single-photo result empties the list and keeps just that photo.
            Photo photo = (Photo) data.getSerializableExtra("PHOTO");
            if (photo != null){
                photos.clear();
                photos.add(photo);
            }
            initData();
            // With 9 upload tiles the add tile is hidden; the grid then has 10 children, so the
            // layout listener leaves it hidden.
            if (gridLayout.getChildCount()-1==9){
                addLayout.setVisibility(View.GONE);
            }
        }
    }
}
