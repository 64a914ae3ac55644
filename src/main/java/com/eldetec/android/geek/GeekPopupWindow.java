/*
 * Popup base that inflates a layout, sizes it and binds the @FindViewById fields of subclasses
 * from the inflated view. The one-argument setContentView wraps its content and takes focus; the
 * four-argument form sets a pixel size and focus, then makes outside touches dismiss the popup.
 */
package com.eldetec.android.geek;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * @Description: 弹出窗基类
 * @className: GeekPopupWindow.java
 */
public class GeekPopupWindow extends PopupWindow {

    protected GeekActivity mActivity;
    protected LayoutInflater mInflater;

    public GeekPopupWindow(GeekActivity activity) {
        super(activity);
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    /**
     * 自适应大小、可获取焦点
     */
    public void setContentView(int layoutId) {
        setContentView(layoutId, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    /**
     * 加载布局，设置宽高（px）并绑定注解控件。A touch outside the popup closes it.
     */
    public void setContentView(int layoutId, int width, int height, boolean focusable) {
        View view = mInflater.inflate(layoutId, null);
        setContentView(view);
        setWidth(width);
        setHeight(height);
        setFocusable(focusable);
        // A background is what lets an outside touch dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Binding runs after the view is installed, so subclass fields are filled only once
        // setContentView has been called.
        GeekActivity.bind(this, view, GeekPopupWindow.class);
    }

    public View findViewById(int id) {
        // Before any setContentView, getContentView() is null and this call throws a
        // NullPointerException.
        return getContentView().findViewById(id);
    }
}
