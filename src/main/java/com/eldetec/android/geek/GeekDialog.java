/*
 * Dialog base that shows a layout without a title bar on a transparent window, sized in pixels,
 * and fills its @FindViewById fields from that layout. The constructor prepares the window, and
 * setContentView inflates, sizes, sets cancelability and then binds, so annotated fields stay null
 * until a setContentView overload has run.
 */
package com.eldetec.android.geek;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * @Description: 对话框基类：无标题、透明背景
 * @className: GeekDialog.java
 */
public class GeekDialog extends Dialog {

    protected GeekActivity mActivity;
    protected LayoutInflater mInflater;

    public GeekDialog(GeekActivity activity) {
        super(activity);
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        // requestWindowFeature must be called before any content is set, which is why it sits in
        // the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setContentView(int layoutId, int width, int height) {
        setContentView(layoutId, width, height, true);
    }

    /**
     * 加载布局，设置窗口宽高（px）并绑定注解控件
     *
     * @param cancelable false: neither back nor a touch outside closes the dialog
     */
    public void setContentView(int layoutId, int width, int height, boolean cancelable) {
        View view = mInflater.inflate(layoutId, null);
        setContentView(view);
        // Sized after the content is set; width and height are pixels or LayoutParams constants
        // such as MATCH_PARENT.
        getWindow().setLayout(width, height);
        setCancelable(cancelable);
        // Only fields declared in subclasses of GeekDialog are bound, each looked up inside the
        // inflated view.
        GeekActivity.bind(this, view, GeekDialog.class);
    }

    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    /**
     * @param styleRes 窗口动画 style
     */
    public void setAnimations(int styleRes) {
        getWindow().setWindowAnimations(styleRes);
    }
}
