/*
 * Loads images into ImageViews through the Universal-Image-Loader singleton, which GeekApplication
 * configures. Most overloads share OPTIONS, built once from builder(), which caches in memory and
 * on disk and clears the view before each load; the rounded and bottom variants extend a fresh
 * builder instead. One overload resizes the view's height to the image ratio after loading, and
 * another leaves drawing to a GeekImageListener by using a displayer that does nothing.
 */
package com.eldetec.android.geek.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldetec.android.geek.utils.Window;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelvivel.chenming.hupeng.R;

/**
 * @Description: 图片加载（Universal-Image-Loader），uri 支持 http://、file://、drawable://
 * @className: GeekBitmap.java
 */
public class GeekBitmap {

    /**
     * Memory and disk cache; a recycled list view is cleared before its new image loads.
     */
    private static DisplayImageOptions.Builder builder() {
        // considerExifParams makes the loader read JPEG EXIF orientation, so photos are turned the
        // way they were taken.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).resetViewBeforeLoading(true);
    }

    /**
     * Built once at class load and passed to every display call that needs no extra options.
     */
    private static final DisplayImageOptions OPTIONS = builder().build();

    public static void display(ImageView imageView, String uri) {
        ImageLoader.getInstance().displayImage(uri, imageView, OPTIONS);
    }

    /**
     * 圆角图片
     *
     * @param cornerRadiusPixels 圆角半径 px
     */
    public static void display(ImageView imageView, int cornerRadiusPixels, String uri) {
        // A new options object on each call, since the radius varies; RoundedBitmapDisplayer draws
        // the bitmap with corners of that radius.
        ImageLoader.getInstance().displayImage(uri, imageView,
                builder().displayer(new RoundedBitmapDisplayer(cornerRadiusPixels)).build());
    }

    /**
     * 宽度为屏幕宽减 marginPixels，高度按图片比例自适应（长图、详情图）
     *
     * @param marginPixels 图片左右留白之和 px
     */
    public static void display(ImageView imageView, String uri, final int marginPixels) {
        // The height changes only after loading, from the loaded bitmap; until then the view keeps
        // its layout height.
        ImageLoader.getInstance().displayImage(uri, imageView, OPTIONS, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // E.g. a 1080 px screen, margin 90 and a 660 x 400 image give a height of 600.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Integer math, truncating; multiplying before dividing keeps precision.
                // view.getLayoutParams() must be non-null, so the ImageView needs layout params
                // before this call.
                params.height = (Window.getWith() - marginPixels) * loadedImage.getHeight() / loadedImage.getWidth();
                view.setLayoutParams(params);
            }
        });
    }

    public static void display(ImageView imageView, String uri, ImageLoadingListener listener) {
        // Uses the shared options; the listener receives every loading event the loader reports.
        ImageLoader.getInstance().displayImage(uri, imageView, OPTIONS, listener);
    }

    /**
     * The view keeps showing loading until the image is loaded, and is not changed then: the
     * listener decides how the loaded image is shown.
     */
    public static void display(Drawable loading, ImageView imageView, String uri, final GeekImageListener listener) {
        // No view reset here: showImageOnLoading puts the loading drawable in the view, and the
        // empty displayer keeps the loaded bitmap out of it.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(loading).displayer(new BitmapDisplayer() {
                    @Override
                    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                    }
                }).build();
        ImageLoader.getInstance().displayImage(uri, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only success is forwarded; failure and cancellation reach no callback, and
                // listener must be non-null.
                listener.onLoadSuccess(imageUri, view, loadedImage);
            }
        });
    }

    /**
     * 底部图片：加载中及失败时显示 ic_pic_loding_bottom
     */
    public static void display_bottom(ImageView imageView, String uri) {
        // Built on builder(), so it keeps both caches and the view reset, and adds one drawable
        // for both loading and failure.
        ImageLoader.getInstance().displayImage(uri, imageView, builder()
                .showImageOnLoading(R.drawable.ic_pic_loding_bottom)
                .showImageOnFail(R.drawable.ic_pic_loding_bottom).build());
    }
}
