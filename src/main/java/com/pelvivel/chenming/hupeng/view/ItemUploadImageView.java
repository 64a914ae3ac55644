/*
 * Shows one uploadable image inside a parent ViewGroup. It uploads a local file to OSS, tracks the
 * resulting URL, and handles retry, replacement and deletion. upload shows the local file and
 * starts the request, and the callback posts progress, success and failure onto the UI thread. A
 * success that replaces an earlier URL calls UserBo.updatePhotoWall. The close button deletes on
 * the server through UserBo.photowallDel when a URL is held, or removes the item locally
 * otherwise, and either path decrements PhotoSize. setViewGroup must be called before close or
 * image taps.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.pelvivel.chenming.hupeng.BaseApplication;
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

public class ItemUploadImageView extends RelativeLayout {

    private final static String AGAIN = "重新上传";

    private int cornerRadiusPixels = 0;

    private String catalog;
    private String imagePath;

    protected ImageView imageView;
    protected ProgressBar progressBar;
    protected TextView pctTv;
    /**
     * Unlike the other fields, closeBtn is public, so outside code can reach the close button
     * directly.
     */
    public View closeBtn;

    private OSSAsyncTask task;

    private ViewGroup viewGroup;

    public ItemUploadImageView(Context context) {
        super(context);
        onCreateView(context);
    }

    public ItemUploadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreateView(context);
    }

    public ItemUploadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onCreateView(context);
    }

    private void onCreateView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_image2, this, true);
        initView();
        imageView.setOnClickListener(clickListener);
        closeBtn.setOnClickListener(clickListener);
        pctTv.setOnClickListener(clickListener);
    }

    private void initView() {
        imageView = findViewById(R.id.image);
        progressBar = findViewById(R.id.progress);
        pctTv = findViewById(R.id.pct);
        closeBtn = findViewById(R.id.close);
    }

    public void setImageData(int cornerRadiusPixels,String imageUrl){
        // The raw URL is kept before the placeholder is substituted, so an empty input leaves
        // imageUrl empty, and close removes the item without a server call.
        this.imageUrl = imageUrl;
        if(TextUtils.isEmpty(imageUrl))
            imageUrl = "drawable://2130837629";
        this.cornerRadiusPixels = cornerRadiusPixels;
        GeekBitmap.display(imageView,cornerRadiusPixels,imageUrl);
    }

    public void upload(String catalog, String imagePath) {
        this.catalog = catalog;
        this.imagePath = imagePath;

        if(!imagePath.contains("file://")){
            GeekBitmap.display(imageView, Window.toPx(2.0F), "file://"+imagePath);
        }else{
            GeekBitmap.display(imageView, Window.toPx(2.0F), imagePath);
        }


        pctTv.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // The task is stored so onDetachedFromWindow can cancel it, and a retry overwrites it.
        task = OSSUpload.getUpload().request(catalog, imagePath, ossUploadCallbac);
    }

    private View.OnClickListener clickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.equals(pctTv)){
                // The retry needs the exact AGAIN text, set only by onFailure, plus a stored
                // catalog and path from an earlier upload call.
                if(AGAIN.equals(pctTv.getText()) && catalog !=null && imagePath != null){
                    task = OSSUpload.getUpload().request(catalog, imagePath, ossUploadCallbac);
                }
            }else if(v.equals(closeBtn)){
                if(viewGroup != null){
                    // An empty imageUrl means the item never reached the server, so it is removed
                    // locally. PhotoSize is still decremented, unlike TotalPhotoSize in the cover
                    // item. setImageData with an empty URL keeps imageUrl empty.
                    if(TextUtils.isEmpty(imageUrl)){
                        viewGroup.removeView(ItemUploadImageView.this);
                        BaseApplication.getInstance().PhotoSize--;
                    }else{
                        deleteItemForImgURL(imageUrl);
                    }
                }else {
                    // A close tap with no ViewGroup set throws instead of leaving the item in
                    // place.
                    throw new RuntimeException("not set ViewGroup");
                }
            }else if(v.equals(imageView)){
                Activity mActivity = ActivityManager.getActivity().get();
                Intent gallery = new Intent(mActivity, PhotoActivity.class);
                gallery.putExtra("index", viewGroup.indexOfChild(ItemUploadImageView.this));
                // Request code 6 tags this item's result, and "index" is its position in
                // viewGroup, or -1 if it is not a child of it.
                mActivity.startActivityForResult(gallery,6);
            }
        }
    };


    public OSSUpload.OnOSSUploadCallbac ossUploadCallbac = new OSSUpload.OnOSSUploadCallbac() {
        @Override
        public void onProgress(long currentSize, long totalSize, final int pct) {
            // Here progress updates only the bar and text and leave pctTv's visibility as it is;
            // upload is what makes it visible.
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(pct);
                    pctTv.setText(pct+"%");
                }
            });
        }

        @Override
        public void onSuccess(String fileUrl) {
            // The previous URL is captured before the overwrite, so the server can be told which
            // entry is being replaced.
            final String oldPhotoWall = imageUrl;
            imageUrl = fileUrl;

            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    pctTv.setVisibility(GONE);

                    // A first upload with no earlier URL sends no server update.
                    if(!TextUtils.isEmpty(oldPhotoWall)){
                        updateItemForImgURL(oldPhotoWall,imageUrl);
                    }

                }
            });
        }

        @Override
        public void onFailure() {
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    // Only the bar and text change on failure, so pctTv's visibility is left as it
                    // was.
                    progressBar.setProgress(0);

                    pctTv.setText(AGAIN);


                }
            });
        }
    };

    private String imageUrl;
    public String getImageUrl(){
        return imageUrl;
    }

    public boolean isUploading(){
        // True only while no URL is held, which is before any successful upload. After
        // setImageData it is false unless the URL given was empty.
        return TextUtils.isEmpty(imageUrl);
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    private void cancel(){
        // The task is null until upload runs.
        if(task != null){
            task.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops an upload still running for a view that has left the window.
        cancel();
        super.onDetachedFromWindow();
    }

    private void deleteItemForImgURL(String path){
        // strip host prefix and image-processing suffix to get the stored object key
        String delUrl = path.replace("https://img.bucket.example//","")
                            .replace("https://img.bucket.example//","")
                            .replace("?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90","");


        // For example,
        // ".../photo/a.jpg?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90"
        // with the host prefix becomes "photo/a.jpg". The view is removed and PhotoSize is
        // decremented only after the server reports success.
        UserBo.photowallDel(delUrl,new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if(result.isSuccess()){
                    PrintUtil.toastMakeText("删除成功");
                    viewGroup.removeView(ItemUploadImageView.this);
                    BaseApplication.getInstance().PhotoSize--;
                }else{
                    result.printErrorMsg();
                }
            }
        });
    }

    private void updateItemForImgURL(String oldUrl , String newUrl){
        // Only the host prefix is removed from the old URL here; the processing suffix is kept.
        // Success is silent, and only a failure prints its error.
        UserBo.updatePhotoWall(oldUrl.replace("https://img.bucket.example//",""),newUrl, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if(!result.isSuccess()){
                    result.printErrorMsg();
                }
            }
        });
    }
}
