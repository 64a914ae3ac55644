/*
 * Single-image view whose picture is shown with a corner radius. setImageData shows an existing
 * picture and remembers its path and radius, and upload displays a new local file with that radius
 * and sends it through OSSUpload. The callback updates the percentage label or, on failure, puts
 * the remembered picture back and shows a toast. Callback work is posted to the UI thread through
 * the label. The resulting URL feeds getImageUrl and isUploading, and detaching cancels the task.
 */
package com.eldetec.android.oss.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss_android_sdk.R;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.oss.OSSUpload;

/**
 * 头像上传的View
 */

public class UploadSingleView extends RelativeLayout {
    private TextView pctTv;
    private ImageView imageView;

    private String imageUrl;
    private String imagePath;
    private UploadCallBack uploadCallBack;
    private OSSAsyncTask task;

    /**
     * Stays 0 until setImageData sets it, so an upload before that displays with radius 0.
     */
    private int cornerRadiusPixels = 0;

    public UploadSingleView(Context context) {
        super(context);
        onCreateView(context);
    }

    public UploadSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreateView(context);
    }

    public UploadSingleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onCreateView(context);
    }

    private void onCreateView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_head, this, true);
        initView();
    }

    private void initView() {
        imageView = findViewById(R.id.image);
        pctTv = findViewById(R.id.pct);
    }

    public void setImageData(int cornerRadiusPixels, String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = "drawable://" + R.drawable.ic_pic_loding;
        }
        this.imagePath = imagePath;
        this.cornerRadiusPixels = cornerRadiusPixels;
        GeekBitmap.display(imageView, cornerRadiusPixels, imagePath);
    }

    /**
     * Unlike the path from setImageData, this path is not stored, so a failure restores the
     * previous picture rather than the new one.
     */
    public void upload(String catalog, String imagePath) {
        if (!imagePath.contains("file://")) {
            GeekBitmap.display(imageView, cornerRadiusPixels, "file://" + imagePath);
        } else {
            GeekBitmap.display(imageView, cornerRadiusPixels, imagePath);
        }
        task = OSSUpload.getUpload().request(catalog, imagePath, ossUploadCallbac);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * True until onSuccess stores a URL, including after a failure.
     */
    public boolean isUploading() {
        return TextUtils.isEmpty(imageUrl);
    }

    /**
     * Callable by owners as well as on detach; a missing task is ignored.
     */
    public void cancel(){
        if(task != null){
            task.cancel();
        }
    }

    public void setUploadCallBack(UploadCallBack uploadCallBack) {
        this.uploadCallBack = uploadCallBack;
    }

    private OSSUpload.OnOSSUploadCallbac ossUploadCallbac = new OSSUpload.OnOSSUploadCallbac() {
        @Override
        public void onProgress(final long currentSize, long totalSize, final int pct) {
            pctTv.post(new Runnable() {
                @Override
                public void run() {
                    pctTv.setText(pct + "%");
                }
            });
        }

        @Override
        public void onSuccess(String fileUrl) {
            imageUrl = fileUrl;
            pctTv.post(new Runnable() {
                @Override
                public void run() {
                    pctTv.setVisibility(GONE);
                    if (uploadCallBack != null) {
                        uploadCallBack.onSuccess(imageUrl);
                    }
                }
            });
        }

        @Override
        public void onFailure() {
            pctTv.post(new Runnable() {
                @Override
                public void run() {
                    // Shows the imagePath from setImageData again, so the view reverts to whatever
                    // setImageData last showed.
                    GeekBitmap.display(imageView, cornerRadiusPixels, imagePath);
                    PrintUtil.toastMakeText("图片上传失败,请重新上传");
                }
            });
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        cancel();
        super.onDetachedFromWindow();
    }

    public interface UploadCallBack {
        void onSuccess(String fileUrl);
    }
}
