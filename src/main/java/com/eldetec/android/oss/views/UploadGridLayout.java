/*
 * Grid that holds one UploadImageView per image. addUploadView creates the cell, starts its
 * upload, sizes it and gives it this grid so its close button can remove it. isUploads and
 * getImageUrl then walk the children in order, so every child must be an UploadImageView or the
 * casts fail.
 */
package com.eldetec.android.oss.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

import com.eldetec.android.geek.utils.Window;

public class UploadGridLayout extends GridLayout{
    public UploadGridLayout(Context context) {
        super(context);
    }

    public UploadGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addUploadView(String catalog, String imagePath) {
        UploadImageView uploadImageView = new UploadImageView(getContext());
        uploadImageView.upload(catalog, imagePath, false, 0);
        LayoutParams param = new LayoutParams();
        //默认控件之间的距离是1
        param.setMargins(1, 1, 1, 1);
        // Subtracting 8 leaves room for the 1-pixel left and right margins of four cells; for a
        // value of 1080, each side is (1080 - 8) / 4 = 268 pixels.
        param.width = (Window.getWith()-8) / 4;
        param.height = (Window.getWith()-8) / 4;
        addView(uploadImageView, param);
        uploadImageView.setViewGroup(this);
    }

    /**
     * True only when no child is still without a URL; an empty grid returns true.
     */
    public boolean isUploads() {
        boolean isUpload = true;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            UploadImageView uploadImageView = (UploadImageView) getChildAt(i);
            if (uploadImageView.isUploading()) {
                isUpload = false;
                break;
            }
        }
        return isUpload;
    }

    /**
     * Entries follow child order, and a child that has not succeeded yet contributes null.
     */
    public String[] getImageUrl() {
        String[] imageUrls = new String[getChildCount()];
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            UploadImageView uploadImageView = (UploadImageView) getChildAt(i);
            imageUrls[i] = uploadImageView.getImageUrl();
        }
        return imageUrls;
    }
}
