/*
 * Shows one avatar image, uploads a locally chosen picture to OSS with a progress bar and
 * percentage label, then saves the returned URL as the user's avatar. Callers call upload with a
 * catalog and local path, and the OSS callback posts progress, success and failure onto the UI
 * thread. On success the file URL goes to UserBo.editUserInfo. After a failure the label becomes a
 * retry button that resends the stored catalog and path. Tapping the image opens PhotoActivity for
 * a square crop, so setViewGroup must be called first, because the item's index in that group is
 * read.
 */
package com.pelvivel.chenming.hupeng.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.oss.OSSUpload;
import com.eldetec.android.photoview.PhotoActivity;

public class ItemAvgUploadView extends LinearLayout {

    /**
     * Serves both as the label text and as the retry flag: a tap on pctTv resends only while the
     * label shows exactly this string, and only onFailure sets it.
     */
    private final static String AGAIN = "重新上传";

    private int cornerRadiusPixels = 0;

    private String catalog;
    /**
     * Kept from the last upload call so a retry can resend the same catalog and path.
     */
    private String imagePath;

    private ImageView imageView;
    protected ProgressBar progressBar;
    protected TextView pctTv;

    private OSSAsyncTask task;

    private ViewGroup viewGroup;

    public ItemAvgUploadView(Context context) {
        super(context);
        onCreateView(context);
    }

    public ItemAvgUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreateView(context);
    }

    public ItemAvgUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onCreateView(context);
    }

    private void onCreateView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_avg_view, this, true);
        initView();
        imageView.setOnClickListener(clickListener);
        pctTv.setOnClickListener(clickListener);
    }

    private void initView() {
        imageView = findViewById(R.id.image);
        progressBar = findViewById(R.id.progress);
        pctTv = findViewById(R.id.pct);
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    public void upload(String catalog, String imagePath) {
        this.catalog = catalog;
        this.imagePath = imagePath;

        if(!imagePath.contains("file://")){
            GeekBitmap.display(imageView, Window.toPx(2.0F), "file://"+imagePath);
        }else{
            GeekBitmap.display(imageView, Window.toPx(2.0F), imagePath);
        }



        progressBar.setVisibility(View.VISIBLE);
        pctTv.setVisibility(View.VISIBLE);

        // The task is stored, and each retry overwrites it.
        task = OSSUpload.getUpload().request(catalog, imagePath, ossUploadCallbac);
    }

    public void setImageData(int cornerRadiusPixels,String imageUrl){
        // Here the placeholder is substituted before the field is assigned, so an empty URL leaves
        // imageUrl holding the placeholder string.
        if(TextUtils.isEmpty(imageUrl))
            imageUrl = "drawable://2130837629";
        this.imageUrl = imageUrl;
        this.cornerRadiusPixels = cornerRadiusPixels;
        GeekBitmap.display(imageView,cornerRadiusPixels,imageUrl);
    }

    private View.OnClickListener clickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.equals(pctTv)){
                // The null checks limit retries to items that have had upload called at least
                // once.
                if(AGAIN.equals(pctTv.getText()) && catalog !=null && imagePath != null){
                    task = OSSUpload.getUpload().request(catalog, imagePath, ossUploadCallbac);
                }
            }else if(v.equals(imageView)){
                Activity mActivity = ActivityManager.getActivity().get();
                Intent gallery = new Intent(mActivity, PhotoActivity.class);
                // These extras ask PhotoActivity for a 50 by 50 crop ratio. "index" is this item's
                // position in viewGroup, or -1 if it is not a child of it.
                gallery.putExtra("CROP_PHTOT", true);
                gallery.putExtra("RATIO_X", 50);
                gallery.putExtra("RATIO_Y", 50);
                gallery.putExtra("index", viewGroup.indexOfChild(ItemAvgUploadView.this));
                // The request code separates this item's result from the other upload views, which
                // use 8 and 6.
                mActivity.startActivityForResult(gallery,7);
            }
        }
    };

    public OSSUpload.OnOSSUploadCallbac ossUploadCallbac = new OSSUpload.OnOSSUploadCallbac() {
        @Override
        public void onProgress(long currentSize, long totalSize, final int pct) {
            // post runs the update on the view's UI thread, whatever thread the upload library
            // calls back from.
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(pct);
                    pctTv.setText(pct+"%");

                    // Shows the label again if an earlier success hid it.
                    if(pctTv.getVisibility() == View.GONE)
                        pctTv.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onSuccess(String fileUrl) {
            // The field is set on the callback thread before the post, and the Runnable reads the
            // field, not the parameter.
            imageUrl = fileUrl;

            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    pctTv.setVisibility(GONE);

                    // The avatar is saved to the user profile only after the file upload succeeds.
                    updateItemForImgURL(imageUrl);
                }
            });
        }

        @Override
        public void onFailure() {
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    // A failure resets the bar to 0 and turns the label into the retry button.
                    progressBar.setProgress(0);

                    pctTv.setText(AGAIN);

                    if(pctTv.getVisibility() == View.GONE)
                        pctTv.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    private String imageUrl;

    private void updateItemForImgURL(String avatarUrl){
        // Only the fourth argument carries a value, the new URL; every other argument is null.
        UserBo.editUserInfo(null, null, null, avatarUrl, null,null,new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if(result.isSuccess()){
                    PrintUtil.toastMakeText("头像修改成功");
                }else{
                    result.printErrorMsg();
                }
            }
        });
    }
}
