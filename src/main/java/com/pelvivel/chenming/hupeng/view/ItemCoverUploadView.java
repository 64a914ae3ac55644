/*
 * Shows one photo-wall image inside a parent ViewGroup and handles replacing and deleting it.
 * upload sends a local file to OSS. On success the new URL replaces imageUrl, and if an earlier
 * URL existed, UserBo.updatePhotoWall swaps the server entry. The close button removes the item
 * locally when no URL is held; otherwise it first calls UserBo.photowallDel, then removes the view
 * and decrements TotalPhotoSize. setViewGroup must be called before the close or image taps, and
 * detaching the view cancels the running upload task.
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

public class ItemCoverUploadView extends RelativeLayout {

    /**
     * The retry tap works only while pctTv shows exactly this text, and only onFailure sets it.
     */
    private final static String AGAIN = "重新上传";

    private int cornerRadiusPixels = 0;

    private String catalog;
    private String imagePath;

    protected ImageView imageView;
    protected ProgressBar progressBar;
    protected TextView pctTv;
    protected View closeBtn;

    private OSSAsyncTask task;

    private ViewGroup viewGroup;

    public ItemCoverUploadView(Context context) {
        super(context);
        onCreateView(context);
    }

    public ItemCoverUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreateView(context);
    }

    public ItemCoverUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The raw URL is stored before the placeholder is substituted, so an empty input leaves
        // imageUrl empty. isUploading then returns true, and close removes the item without a
        // server call.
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

        // The task is kept so onDetachedFromWindow can cancel it.
        task = OSSUpload.getUpload().request(catalog, imagePath, ossUploadCallbac);
    }

    private View.OnClickListener clickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.equals(pctTv)){
                // Catalog and path are non-null only after upload ran, so the retry cannot fire
                // before a first attempt.
                if(AGAIN.equals(pctTv.getText()) && catalog !=null && imagePath != null){
                    task = OSSUpload.getUpload().request(catalog, imagePath, ossUploadCallbac);
                }
            }else if(v.equals(closeBtn)){
                if(viewGroup != null){
                    // An empty imageUrl means nothing is stored on the server, so the view is just
                    // removed. Otherwise the server delete runs first, and the view is removed
                    // only when it succeeds. setImageData with an empty URL keeps imageUrl empty;
                    // only the placeholder is shown.
                    if(TextUtils.isEmpty(imageUrl)){
                        viewGroup.removeView(ItemCoverUploadView.this);
                    }else{
                        deleteItemForImgURL(imageUrl);
                    }
                }else {
                    // A close tap with no ViewGroup set fails loudly here instead of leaving the
                    // item in place.
                    throw new RuntimeException("not set ViewGroup");
                }
            }else if(v.equals(imageView)){
                Activity mActivity = ActivityManager.getActivity().get();
                Intent gallery = new Intent(mActivity, PhotoActivity.class);
                // Request code 8 marks this item's result, and no crop extras are passed, unlike
                // the avatar item.
                gallery.putExtra("index", viewGroup.indexOfChild(ItemCoverUploadView.this));
                mActivity.startActivityForResult(gallery,8);
            }
        }
    };


    public OSSUpload.OnOSSUploadCallbac ossUploadCallbac = new OSSUpload.OnOSSUploadCallbac() {
        @Override
        public void onProgress(long currentSize, long totalSize, final int pct) {
            // post moves the update onto the view's UI thread.
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(pct);
                    pctTv.setText(pct+"%");

                    if(pctTv.getVisibility() == View.GONE)
                        pctTv.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onSuccess(String fileUrl) {
            // The previous URL is captured before it is overwritten, so the server update can name
            // the entry being replaced.
            final String oldPhotoWall = imageUrl;
            imageUrl = fileUrl;

            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    pctTv.setVisibility(GONE);

                    // For a new item with no earlier URL, no server update is sent; only the local
                    // imageUrl changes.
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
                    // The bar resets to 0, and the label turns into the retry button with the
                    // stored catalog and path.
                    progressBar.setProgress(0);

                    pctTv.setText(AGAIN);

                    if(pctTv.getVisibility() == View.GONE)
                        pctTv.setVisibility(View.VISIBLE);

                }
            });
        }
    };

    private String imageUrl;
    public String getImageUrl(){
        return imageUrl;
    }

    /**
     * The result is true whenever imageUrl is null or empty: before the first successful upload,
     * or after setImageData was given an empty URL.
     */
    public boolean isUploading(){
        return TextUtils.isEmpty(imageUrl);
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    private void cancel(){
        // The task is null until upload runs, so detaching a never-uploaded item does nothing.
        if(task != null){
            task.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels first, so an upload still running when the item leaves the window is stopped.
        cancel();
        super.onDetachedFromWindow();
    }

    private void deleteItemForImgURL(String path){
        // strip host prefix and image-processing suffix to get the stored object key
        String delUrl = path.replace("https://img.bucket.example//","")
                .replace("https://img.bucket.example//","")
                .replace("?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90","");
        UserBo.photowallDel(delUrl,new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if(result.isSuccess()){
                    PrintUtil.toastMakeText("删除成功");
                    viewGroup.removeView(ItemCoverUploadView.this);
                    BaseApplication.getInstance().TotalPhotoSize--;
                }else{
                    result.printErrorMsg();
                }
            }
        });
    }

    private void updateItemForImgURL(String oldUrl , String newUrl){
        // The old URL is trimmed the same way as on delete, but newUrl is sent exactly as OSS
        // returned it.
        UserBo.updatePhotoWall(oldUrl.replace("https://img.bucket.example//","")
                .replace("https://img.bucket.example//","")
                .replace("?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90",""),newUrl, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if(result.isSuccess()){
                    PrintUtil.toastMakeText("已修改");
                }else{
                    result.printErrorMsg();
                }
            }
        });
    }
}
