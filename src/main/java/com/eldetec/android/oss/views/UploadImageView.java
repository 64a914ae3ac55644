/*
 * Upload cell that shows a local image, sends it to OSS through OSSUpload and tracks the result.
 * upload stores the catalog and path, displays the picture and starts a request. The shared
 * callback reports progress, success or failure, and each report posts its view changes to run on
 * the UI thread. The stored URL drives getImageUrl and isUploading, and the percentage label
 * doubles as a retry button after failure. The close button removes the cell from the parent given
 * to setViewGroup, and the running task is cancelled on detach.
 */
package com.eldetec.android.oss.views;

import android.content.Context;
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
import com.alibaba.sdk.android.oss_android_sdk.R;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.oss.OSSUpload;

/**
 * 上传图片View
 */

public class UploadImageView extends RelativeLayout {
    /**
     * Protected so subclasses can change initial visibility; they are bound in initView during
     * construction.
     */
    protected ImageView imageView;
    protected ProgressBar progressBar;
    protected TextView pctTv;
    protected View closeBtn;

    private String imageUrl;
    private String imagePath;
    private String catalog;

    private UploadCallBack uploadCallBack;
    private ViewGroup viewGroup;
    /**
     * Handle of the latest request; a retry replaces it, and only this one is cancelled on detach.
     */
    private OSSAsyncTask task;

    private static final String AGAIN = "重新上传";

    public UploadImageView(Context context) {
        super(context);
        onCreateView(context);
    }

    public UploadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreateView(context);
    }

    public UploadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onCreateView(context);
    }

    private void onCreateView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_image, this, true);
        initView();
        closeBtn.setOnClickListener(clickListener);
        pctTv.setOnClickListener(clickListener);
    }

    private void initView() {
        imageView = findViewById(R.id.image);
        progressBar = findViewById(R.id.progress);
        pctTv = findViewById(R.id.pct);
        closeBtn = findViewById(R.id.close);
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A retry starts only when the label shows the retry text set by onFailure, and only
            // after upload has stored the catalog and path.
            if (v.equals(pctTv)) {
                if (AGAIN.equals(pctTv.getText())) {
                    if (catalog != null && imagePath != null) {
                        task = OSSUpload.getUpload().request(catalog, imagePath, ossUploadCallbac);
                    }
                }
            } else if (v.equals(closeBtn)) {
                // setViewGroup must be called before the close button is tapped, otherwise the
                // click throws.
                if(viewGroup != null){
                    viewGroup.removeView(UploadImageView.this);
                } else {
                    throw new RuntimeException("not set ViewGroup");
                }
            }
        }
    };

    public void upload(String catalog, String imagePath, boolean shape, int radius) {
        this.catalog = catalog;
        this.imagePath = imagePath;

        if (!imagePath.contains("file://")) {
            // With shape set, the radius goes through Window.toPx before display.
            if (shape) {
                GeekBitmap.display(imageView,Window.toPx(radius), "file://" + imagePath);
            } else {
                GeekBitmap.display(imageView, "file://" + imagePath);
            }
        } else {
            if (shape) {
                GeekBitmap.display(imageView, Window.toPx(radius), imagePath);
            } else {
                GeekBitmap.display(imageView, imagePath);
            }
        }
        task = OSSUpload.getUpload().request(catalog, imagePath, ossUploadCallbac);
    }

    public OSSUpload.OnOSSUploadCallbac ossUploadCallbac = new OSSUpload.OnOSSUploadCallbac() {
        @Override
        public void onProgress(final long currentSize, long totalSize, final int pct) {
            // post runs the view updates on the UI thread, whichever thread reports progress.
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(pct);
                    pctTv.setText(pct + "%");
                    if (pctTv.getVisibility() == GONE) {
                        pctTv.setVisibility(VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onSuccess(String fileUrl) {
            // Assigned before posting, so getImageUrl and isUploading see the result even before the
            // UI update runs.
            imageUrl = fileUrl;
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(GONE);
                    pctTv.setVisibility(GONE);
                    if (uploadCallBack != null) {
                        uploadCallBack.onSuccess(imageUrl);
                    }
                }
            });
        }

        @Override
        public void onFailure() {
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    // Resets the bar and turns the label into the retry button; imageUrl stays
                    // unset, so isUploading still reports true.
                    progressBar.setProgress(0);
                    pctTv.setText(AGAIN);
                    if (pctTv.getVisibility() == GONE) {
                        pctTv.setVisibility(VISIBLE);
                    }
                }
            });
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * True while no URL has arrived: before success, and also after a failure.
     */
    public boolean isUploading() {
        return TextUtils.isEmpty(imageUrl);
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    private void cancel(){
        if(task != null){
            task.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling first stops an upload whose view was removed, such as by the close button.
        cancel();
        super.onDetachedFromWindow();
    }

    public void setUploadCallBack(UploadCallBack uploadCallBack) {
        this.uploadCallBack = uploadCallBack;
    }

    public interface UploadCallBack{
        void onSuccess(String fileUrl);
    }
}
