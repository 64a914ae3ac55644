/*
 * Loads images into ImageViews through Glide.with(context), one static method per screen. The
 * methods differ in placeholder and error drawable, priority, disk cache strategy and cross-fade.
 * setImageUrl_Detail also resizes the target view once the image arrives, so the view's height
 * follows the image's aspect ratio at the view's current width.
 */
package com.pelvivel.chenming.hupeng.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvivel.chenming.hupeng.R;

public class GlideUtil {



    /**
     * 本地引导页(欢迎页)
     */
    public static void  setImageUrl_Guide(Context context, final ImageView imageView, int imageRes) {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int memoryCacheSize = maxMemory / 8;
        GlideBuilder builder = new GlideBuilder(context);
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "hupeng", memoryCacheSize));
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
        // Loads a drawable resource id rather than a URL. DiskCacheStrategy.ALL keeps both the
        // source and the transformed result on disk, and HIGH priority puts this request ahead of
        // normal ones.
        Glide.with(context).load(imageRes).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

    }
    /**
     * 底部图片
     */
    public static void setImageUrl_Bottom(Context context, final ImageView imageView, String url) {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int memoryCacheSize = maxMemory / 8;
        GlideBuilder builder = new GlideBuilder(context);
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "hupeng", memoryCacheSize));
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
        // The same drawable serves as placeholder and error image, so a URL that fails to load
        // keeps showing it.
        Glide.with(context).load(url).placeholder(R.drawable.ic_pic_loding_bottom).error(R.drawable.ic_pic_loding_bottom).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

    }
    /**
     * 主页的显示
     */
    public static void setImageUrl_Main(Context context, final ImageView imageView, String url) {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int memoryCacheSize = maxMemory / 8;
        GlideBuilder builder = new GlideBuilder(context);
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "hupeng", memoryCacheSize));
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
        // No disk cache strategy is set here, so Glide's default applies; crossFade fades from the
        // placeholder to the loaded image.
        Glide.with(context).load(url).placeholder(R.drawable.ic_hupeng_main).error(R.drawable.ic_hupeng_main).crossFade().into(imageView);

    }


    /**
     * 按控件宽度自适应高度显示图片
     */

    public static void setImageUrl_Detail(final Context context, final ImageView imageView, String imageUrl) {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int memoryCacheSize = maxMemory / 8;
        GlideBuilder builder = new GlideBuilder(context);
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "hupeng", memoryCacheSize));
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
        // RESULT keeps only the decoded, transformed image on disk, not the original download.
        // Both listener callbacks return false, so Glide still puts the error image or the loaded
        // image into the target itself.
        Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.RESULT).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                       boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                if (imageView != null) {

                    // FIT_XY stretches the drawable to the view bounds; with the height computed
                    // below matching the image ratio, the image shows uncropped and undistorted.
                    if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    // Content width without horizontal padding: a 1080 px wide view with 20 px
                    // padding on each side gives vw = 1040. A view not yet laid out has width 0,
                    // which yields a height of only the padding.
                    int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                    float scale = (float) vw / (float) resource.getIntrinsicWidth();
                    // Scales the height by the same factor as the width: a 520x300 image with vw
                    // 1040 gives scale 2.0 and vh 600.
                    int vh = Math.round(resource.getIntrinsicHeight() * scale);
                    // Layout height covers the whole view, so vertical padding is added back: 10
                    // px top and bottom turn the 600 into 620.
                    params.height = vh + imageView.getPaddingTop() + imageView.getPaddingBottom();
                    imageView.setLayoutParams(params);
                }
                return false;
            }
        }).placeholder(R.drawable.loding).error(R.drawable.loding).crossFade(500).into(imageView);

    }



}
