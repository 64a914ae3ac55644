/*
 * Variant of UploadImageView for thumbnails. At construction it keeps the parent's inflated layout
 * but shows a placeholder background and hides the progress bar, percentage label and close
 * button. upload then reveals the bar and label before handing off to the parent upload.
 */
package com.eldetec.android.oss.views;

import android.content.Context;
import android.util.AttributeSet;

import com.alibaba.sdk.android.oss_android_sdk.R;

/**
 * 显示缩略图的View
 */

public class ThumbUploadImageView extends UploadImageView {
    public ThumbUploadImageView(Context context) {
        super(context);
        initView();
    }

    public ThumbUploadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ThumbUploadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs after the parent constructor has bound the child views, so these fields are already
     * set.
     */
    private void initView() {
        imageView.setBackgroundResource(R.drawable.ic_pic_loding);
        progressBar.setVisibility(GONE);
        pctTv.setVisibility(GONE);
        closeBtn.setVisibility(GONE);
    }

    @Override
    public void upload(String catalog, String imagePath, boolean shape, int radius) {
        progressBar.setVisibility(VISIBLE);
        pctTv.setVisibility(VISIBLE);
        super.upload(catalog, imagePath, shape, radius);
    }
}
