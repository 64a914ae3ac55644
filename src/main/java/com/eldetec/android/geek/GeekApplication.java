package com.eldetec.android.geek;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * @Description: Application 基类，提供全局 Context
 * @className: GeekApplication.java
 */
public class GeekApplication extends Application {

    private static GeekApplication context;

    /**
     * The application object itself; set at the start of onCreate, so subclasses can use it right
     * after super.onCreate().
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        context = this;
        super.onCreate();
        // GeekBitmap loads through Universal-Image-Loader, which must be configured once per process.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
