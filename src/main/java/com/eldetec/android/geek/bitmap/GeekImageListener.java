/*
 * Called by GeekBitmap with each loaded bitmap; the implementation decides how to show it.
 */
package com.eldetec.android.geek.bitmap;

import android.graphics.Bitmap;
import android.view.View;

/**
 * @Description: 图片加载成功回调
 * @className: GeekImageListener.java
 */
public interface GeekImageListener {

    void onLoadSuccess(String imageUri, View view, Bitmap loadedImage);
}
