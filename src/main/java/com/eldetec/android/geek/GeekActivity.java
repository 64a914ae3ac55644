package com.eldetec.android.geek;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.geek.view.FindViewById;

import java.lang.reflect.Field;

/**
 * @Description: Activity 基类：注解绑定控件、ActivityManager 登记
 * @className: GeekActivity.java
 */
public class GeekActivity extends FragmentActivity {

    protected GeekActivity mActivity;
    protected LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mInflater = LayoutInflater.from(this);
        ActivityManager.getActivity().add(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getActivity().remove(this);
        super.onDestroy();
    }

    /**
     * Sets the layout, then binds every @FindViewById field.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bind(this, getWindow().getDecorView(), GeekActivity.class);
    }

    /**
     * Sets each @FindViewById field of target, declared in its class or a superclass below base,
     * to the view with that id under root (null when the id is not there).
     */
    static void bind(Object target, View root, Class<?> base) {
        for (Class<?> c = target.getClass(); c != null && c != base; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                FindViewById annotation = field.getAnnotation(FindViewById.class);
                if (annotation != null) {
                    field.setAccessible(true);
                    try {
                        field.set(target, root.findViewById(annotation.id()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
